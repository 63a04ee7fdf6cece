/*
 * Robolectric tests of how MainActivity starts when no usable device list is stored. A fresh
 * install hands off to IntroActivity, locks the drawer and shows only the empty-device block with
 * a snackbar. A truncated device JSON in the default preferences leads to the error snackbar and
 * an overwritten stored value, after which DeviceManager.init reports INIT_FIRST_TIME. Both tests
 * read DeviceManager's static device list, which is emptied before each one.
 */
package org.talbero.cyanogenmodchangelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.talbero.cyanogenmodchangelog.activities.IntroActivity;
import org.talbero.cyanogenmodchangelog.activities.MainActivity;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void forgetDevices() {
        // The device list is static, so it outlives each test's activity; without this clear,
        // devices loaded in one test would show up in the next.
        DeviceManager.getDevices().clear();
    }

    static String snackbarText(MainActivity activity) {
        // Running the main looper's queued work first means a snackbar that was posted rather than
        // shown at once is on screen before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Gives null rather than throwing when no snackbar is on screen, so an assertion reports
        // the missing message.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void freshInstallOpensIntroAndShowsTheLockedEmptyScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Robolectric records the intents passed to startActivity; the first one recorded must
        // target IntroActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_devices_block).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coordinator_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.add_device_init).hasOnClickListeners());
        assertEquals(activity.getString(R.string.no_devices), snackbarText(activity));
    }

    @Test
    public void corruptDeviceStoreShowsTheErrorAndStartsEmpty() {
        // commit writes synchronously, so the truncated JSON is in place before the activity is
        // created and tries to parse it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEVICE_STORE_KEY", "[{\"name\":").commit();

        // Only create() runs, so the error handling is checked as left by onCreate alone.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();

        assertEquals(controller.get().getString(R.string.device_error), snackbarText(controller.get()));
        // The stored device JSON must be replaced by "E" rather than left as the unparsable text.
        assertEquals("E", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("DEVICE_STORE_KEY", null));
        assertFalse(controller.get().findViewById(R.id.coordinator_layout).isShown());
        assertEquals(DeviceManager.INIT_FIRST_TIME, DeviceManager.init(RuntimeEnvironment.getApplication()));
    }
}
