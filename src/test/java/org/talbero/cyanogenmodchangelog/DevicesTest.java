/*
 * Robolectric tests for adding devices through DeviceWizard from the main screen and from
 * DeviceManagerActivity, deleting them through DeleteConfirm, and DeviceManager's init results and
 * default-index rules. DeviceManager is reached through static calls, so its list is cleared
 * before each test to keep one test's devices out of the next. The helpers read and write the JSON
 * store in default shared preferences directly, to check what was persisted. wizardManual expects
 * the wizard to be the latest shown dialog, so it is called right after the tap that opens it.
 */
package org.talbero.cyanogenmodchangelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.talbero.cyanogenmodchangelog.activities.DeviceManagerActivity;
import org.talbero.cyanogenmodchangelog.activities.MainActivity;
import org.talbero.cyanogenmodchangelog.dialogs.DeleteConfirm;
import org.talbero.cyanogenmodchangelog.dialogs.DeviceWizard;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;
import org.talbero.cyanogenmodchangelog.objects.Device;

/** Adding devices through the wizard, the device manager, and DeviceManager's rules. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetDevices() {
        DeviceManager.getDevices().clear();
    }

    private void store(String json) {
        // commit writes at once and returns only when done, so the JSON is in place before the
        // next DeviceManager call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICE_STORE_KEY", json).commit();
    }

    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("DEVICE_STORE_KEY", null);
    }

    /**
     * RecyclerView makes its child views only during a measure and layout pass, so the grid is
     * given a fixed 320 by 470 size before its children are counted, and laid out again after
     * every change.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    /** Walks the wizard's manual path: version button, manual entry, codename, OK. */
    static Dialog wizardManual(String codename) {
        // The caller's tap must have just opened the wizard. btn1 picks the version that the other
        // tests expect to be SUPPORTED_VERSIONS[0].
        Dialog wizard = ShadowDialog.getLatestDialog();
        assertTrue(wizard instanceof DeviceWizard);
        wizard.findViewById(R.id.device_wizard_btn1).performClick();
        wizard.findViewById(R.id.device_wizard_manual).performClick();
        ((EditText) wizard.findViewById(R.id.wizard_manual_entry)).setText(codename);
        // The codename goes through as typed; an empty one still reaches stage 4, as
        // anEmptyManualEntryGoesOnToThePreview shows.
        wizard.findViewById(R.id.wizard_manual_ok).performClick();
        return wizard;
    }

    @Test
    public void addsADeviceByManualEntryFromTheMainScreen() {
        // setup() drives the activity through create, start and resume, so its start-up dialogs
        // are already shown; the controller is kept because get() later returns the recreated
        // instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.add_device_init).performClick();
        Dialog wizard = wizardManual("bacon");
        // Stage 4 is the preview: it shows the typed codename and the lineage string, a space and
        // the chosen version, here "14.1".
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_stage_4).getVisibility());
        assertEquals("bacon", ((TextView) wizard.findViewById(R.id.wizard_final_device)).getText().toString());
        assertEquals(main.getString(R.string.lineage) + " " + Util.SUPPORTED_VERSIONS[0],
                ((TextView) wizard.findViewById(R.id.wizard_final_version)).getText().toString());

        wizard.findViewById(R.id.device_wizard_add_device).performClick();
        // Idling the main looper runs the work the click posted, here the dismissal and the
        // recreation of the main screen, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wizard.isShowing());

        // The dismissed wizard recreates the main screen, which now lists the device in its drawer.
        MainActivity recreated = controller.get();
        assertTrue(recreated != main);
        NavigationView drawer = recreated.findViewById(R.id.device_list);
        assertEquals("bacon", drawer.getMenu().getItem(0).getTitle().toString());
        assertEquals(1073741823, drawer.getMenu().getItem(0).getItemId());
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.coordinator_layout).getVisibility());
        // Clearing the list in memory and running init again shows that the device was written to
        // the store, not only held in memory.
        DeviceManager.getDevices().clear();
        assertEquals(DeviceManager.INIT_OK, DeviceManager.init(app));
        assertEquals("bacon", DeviceManager.getDevices().get(0).getName());
        assertEquals(Util.SUPPORTED_VERSIONS[0], DeviceManager.getDevices().get(0).getVersion());
    }

    @Test
    public void anEmptyManualEntryGoesOnToThePreview() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.add_device_init).performClick();
        Dialog wizard = wizardManual("");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_stage_4).getVisibility());
        // An empty codename is not rejected: the wizard moves on and previews an empty device
        // name.
        assertEquals("", ((TextView) wizard.findViewById(R.id.wizard_final_device)).getText().toString());
    }

    @Test
    public void managerListsDeletesAndAddsDevices() {
        // Seeding the store before MainActivity starts means init finds two devices, so the
        // manager opens with both in store order.
        store("[{\"name\":\"bacon\",\"version\":\"14.1\"},{\"name\":\"mako\",\"version\":\"15.1\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = MainScreenTest.footer(main, R.id.device_manager);
        Activity manager = Robolectric.buildActivity(DeviceManagerActivity.class, intent).setup().get();
        RecyclerView grid = manager.findViewById(R.id.device_manager_recycler);
        layOut(grid);
        assertEquals(2, grid.getChildCount());
        assertEquals("mako", ((TextView) grid.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
        assertEquals("LineageOS 15.1", ((TextView) grid.getChildAt(1).findViewById(R.id.device_version)).getText().toString());

        // Cancel keeps the device, OK deletes it from the grid and the store.
        grid.getChildAt(0).findViewById(R.id.device_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteConfirm);
        assertEquals(manager.getString(R.string.delete_confirm_text) + " bacon?",
                ((TextView) confirm.findViewById(R.id.dialog_delete_confirm_text)).getText().toString());
        confirm.findViewById(R.id.dialog_delete_confirm_cancel).performClick();
        assertEquals(2, DeviceManager.getDevices().size());

        grid.getChildAt(0).findViewById(R.id.device_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm_ok).performClick();
        layOut(grid);
        assertEquals(1, grid.getChildCount());
        assertFalse(stored().contains("bacon"));
        assertEquals(View.GONE, manager.findViewById(R.id.no_added_devices).getVisibility());

        grid.getChildAt(0).findViewById(R.id.device_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm_ok).performClick();
        layOut(grid);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.no_added_devices).getVisibility());
        // After the last delete the empty-state view shows and the store holds "E", the same value
        // init writes back after an error.
        assertEquals("E", stored());

        // The FAB's wizard adds one, and the grid refreshes when it closes.
        manager.findViewById(R.id.device_manager_add).performClick();
        wizardManual("hammerhead").findViewById(R.id.device_wizard_add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(grid);
        assertEquals("hammerhead", ((TextView) grid.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals(View.GONE, manager.findViewById(R.id.no_added_devices).getVisibility());
    }

    @Test
    public void initReportsFirstTimeOkAndErrorWithReset() {
        assertEquals(DeviceManager.INIT_FIRST_TIME, DeviceManager.init(app));
        store("[{\"name\":\"bacon\",\"version\":\"14.1\"}]");
        assertEquals(DeviceManager.INIT_OK, DeviceManager.init(app));
        // This entry has no version field, which init treats as an error rather than filling in a
        // default.
        store("[{\"name\":\"bacon\"}]");
        assertEquals(DeviceManager.INIT_ERROR, DeviceManager.init(app));
        assertEquals("E", stored());
    }

    @Test
    public void defaultDeviceIndexRules() throws Exception {
        DeviceManager.init(app);
        // With no devices the default index is -1; once devices exist it reads 0 without
        // setDefaultDevice being called.
        assertEquals(-1, DeviceManager.getDefaultDevice());
        DeviceManager.addDevice(new Device("bacon", "14.1"));
        DeviceManager.addDevice(new Device("mako", "14.1"));
        DeviceManager.addDevice(new Device("flo", "15.1"));
        assertEquals(0, DeviceManager.getDefaultDevice());

        // Index 7 is past the three devices, so it is not taken: the default stays 0 and the
        // stored key reads 0, not 7.
        DeviceManager.setDefaultDevice(7);
        assertEquals(0, DeviceManager.getDefaultDevice());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("DEVICE_INDEX_KEY", -1));

        // Removing a device before the default keeps the same device; removing the default moves it to 0.
        DeviceManager.setDefaultDevice(2);
        // Trace: default 2 is flo in [bacon, mako, flo]; removing index 0 leaves [mako, flo], so
        // the default must move to 1 to keep flo. Removing index 1 then removes flo itself, and
        // the default falls back to 0, now mako.
        DeviceManager.removeDevice(0);
        assertEquals("flo", DeviceManager.getDevices().get(DeviceManager.getDefaultDevice()).getName());
        DeviceManager.removeDevice(1);
        assertEquals(0, DeviceManager.getDefaultDevice());
        assertEquals(1, DeviceManager.getDevices().size());
    }
}
