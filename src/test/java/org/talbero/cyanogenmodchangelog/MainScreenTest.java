/*
 * Robolectric tests for what MainActivity does when it starts: the changelog dialog once per
 * release, the intro on first run, and the drawer footer items, each checked by the activity it
 * starts. start() builds a new MainActivity in the same test application, so preferences written
 * by one start are read by the next, which is how "only once" is checked. PlayBilling's test flag
 * is reset after each test so a paid state cannot carry over. The footer helper is also used by
 * the device and settings tests.
 */
package org.talbero.cyanogenmodchangelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.billing.PlayBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talbero.cyanogenmodchangelog.activities.AboutActivity;
import org.talbero.cyanogenmodchangelog.activities.DeviceManagerActivity;
import org.talbero.cyanogenmodchangelog.activities.DonatePopup;
import org.talbero.cyanogenmodchangelog.activities.IntroActivity;
import org.talbero.cyanogenmodchangelog.activities.MainActivity;
import org.talbero.cyanogenmodchangelog.activities.SettingsActivity;
import org.talbero.cyanogenmodchangelog.dialogs.ChangelogDialog;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;

/** The main screen's start, the intro, and what its drawer footer opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void forgetDevices() {
        DeviceManager.getDevices().clear();
    }

    @After
    public void unpaid() {
        PlayBilling.setPaidForTest(false);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a footer item as a tap would and returns the activity it starts. */
    static Intent footer(MainActivity main, int itemId) {
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue and the helper returns only what the footer tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops what started before, such as the first run's intro.
        }
        NavigationView footer = main.findViewById(R.id.nav_footer);
        // performIdentifierAction runs the item's selection handling as a tap would; 0 passes no
        // flags.
        footer.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newReleaseShowsTheChangelogOnce() {
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangelogDialog);
        // The first start stores Changelog.CURRENT_VERSION, 66, as the release marker when it
        // shows the dialog.
        assertEquals(66, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("current_version", 0));
        int shown = ShadowDialog.getShownDialogs().size();

        // The second start reads 66 back, isNewRelease returns false, and the count of shown
        // dialogs does not grow.
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void introClosesToTheMainScreenAndIsNotOpenedAgain() {
        // On a first start the next started activity is the intro, and its intent is given to a
        // new IntroActivity so it runs as it would after that start.
        Intent intro = shadowOf(start()).getNextStartedActivity();
        Activity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.intro_close).performClick();
        assertTrue(introActivity.isFinishing());

        // A later start launches nothing, so what the first run stored keeps the intro from
        // opening again.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void footerOpensManagerSettingsAndAboutAndHidesDonateWithoutPlayServices() {
        MainActivity main = start();
        NavigationView footer = main.findViewById(R.id.nav_footer);
        // The donate item is expected in third place in the footer, hidden while no Play services
        // package is installed.
        MenuItem donate = footer.getMenu().getItem(2);
        assertEquals(R.id.donate_footer, donate.getItemId());
        assertFalse(donate.isVisible());

        assertEquals(DeviceManagerActivity.class.getName(), footer(main, R.id.device_manager).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), footer(main, R.id.settings).getComponent().getClassName());
        Intent about = footer(main, R.id.about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about text is taken as the second child of the toolbar's parent, so this check
        // depends on that layout order.
        TextView text = (TextView) ((android.view.ViewGroup) aboutActivity.findViewById(R.id.about_toolbar).getParent()).getChildAt(1);
        assertEquals(aboutActivity.getString(R.string.about_text), text.getText().toString());
        assertTrue(text.isShown());
        android.view.ViewGroup bar = aboutActivity.findViewById(R.id.about_toolbar);
        // The toolbar's navigation icon is an ImageButton child, so clicking each ImageButton
        // presses the back arrow.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        assertTrue(aboutActivity.isFinishing());
    }

    @Test
    public void donateShowsWithPlayServicesAndAPurchaseAnswersUnpaidUnlessTheTestPays() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registering a package named "com.google.android.gms" with the shadow package manager
        // makes getPackageInfo succeed, so isGooglePlayServicesAvailable returns true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        MainActivity main = start();
        NavigationView footer = main.findViewById(R.id.nav_footer);
        assertTrue(footer.getMenu().getItem(2).isVisible());

        Intent donate = footer(main, R.id.donate_footer);
        assertEquals(DonatePopup.class.getName(), donate.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(DonatePopup.class, donate).setup().get();
        // Without the test flag, PlayBilling.purchase reports failure, so the popup shows
        // donate_failed and stays open.
        popup.findViewById(R.id.donate_button).performClick();
        assertEquals(popup.getString(R.string.donate_failed), ((TextView) popup.findViewById(R.id.donate_status)).getText().toString());
        assertFalse(popup.isFinishing());

        // With the flag set, the same click succeeds: a toast thanks the user and the popup
        // finishes.
        PlayBilling.setPaidForTest(true);
        popup.findViewById(R.id.donate_button).performClick();
        assertEquals(popup.getString(R.string.donate_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isFinishing());
    }
}
