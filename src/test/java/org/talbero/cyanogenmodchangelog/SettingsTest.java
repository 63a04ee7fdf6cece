/*
 * Robolectric tests that open SettingsActivity through the main screen's footer, tap preference
 * rows by position, and check the values written to default shared preferences and the
 * RestartDialog that "list_ui" brings up. Rows 0, 1 and 2 are taken to be "cct", "small_font" and
 * "list_ui" in that order, so reordering the preference XML changes what each tap hits.
 */
package org.talbero.cyanogenmodchangelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.talbero.cyanogenmodchangelog.activities.MainActivity;
import org.talbero.cyanogenmodchangelog.activities.SettingsActivity;
import org.talbero.cyanogenmodchangelog.dialogs.DeleteConfirm;
import org.talbero.cyanogenmodchangelog.dialogs.RestartDialog;

/** The settings screen and the restart it offers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = MainScreenTest.footer(main, R.id.settings);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the preference at the given row. */
    private static void tap(SettingsActivity settings, int row) {
        ListView list = settings.getListView();
        // An item click on the PreferenceActivity's list reaches the preference at that position,
        // and a CheckBoxPreference flips and saves its value on click.
        list.performItemClick(null, row, row);
    }

    @Test
    public void showsTheDefaultsAndWritesChanges() {
        SettingsActivity settings = openSettings();
        assertTrue(((CheckBoxPreference) settings.findPreference("cct")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("small_font")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("list_ui")).isChecked());

        tap(settings, 0);
        tap(settings, 1);
        assertFalse(prefs.getBoolean("cct", true));
        assertTrue(prefs.getBoolean("small_font", false));
        // Neither of these rows has a change listener, so no restart dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RestartDialog);
    }

    @Test
    public void changingListUiOffersARestart() {
        SettingsActivity settings = openSettings();
        tap(settings, 2);
        assertTrue(prefs.getBoolean("list_ui", false));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart instanceof RestartDialog);
        // Cancel closes the dialog, but the tap has already stored true, and settings keeps
        // running.
        restart.findViewById(R.id.dialog_restart_cancel).performClick();
        assertFalse(restart.isShowing());
        assertFalse(settings.isFinishing());

        // The second tap flips list_ui back and opens a new dialog; its OK starts MainActivity
        // with CLEAR_TASK and finishes settings.
        tap(settings, 2);
        restart = ShadowDialog.getLatestDialog();
        restart.findViewById(R.id.dialog_restart_ok).performClick();
        Intent restarted = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());
        assertTrue((restarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void okWithoutAListenerLeavesTheDialogsOpen() {
        SettingsActivity settings = openSettings();
        // Dialogs built directly get no OK listener, so pressing OK must leave each one showing
        // rather than throw or close.
        Dialog[] dialogs = {new RestartDialog(settings), new DeleteConfirm(settings)};
        int[] oks = {R.id.dialog_restart_ok, R.id.dialog_delete_confirm_ok};
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].show();
            dialogs[i].findViewById(oks[i]).performClick();
            assertTrue(dialogs[i].isShowing());
        }
    }
}
