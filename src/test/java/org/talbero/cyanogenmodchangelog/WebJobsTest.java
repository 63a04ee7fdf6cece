/*
 * Robolectric tests of every job that fetches over HTTPS: the add-device wizard, changelog loading
 * at start, from the drawer and from the refresh button, search, opening a change or a nightly,
 * the device info dialog, the image link and the two parsers. StubWebServices.start runs once per
 * class and serves the fixed data these assertions expect. Most tests build MainActivity through
 * startWith, which writes the stored devices to the preferences and then blocks in loaded until
 * every background load has finished and the refresh spin has ended. row lays out the RecyclerView
 * by hand so its rows exist before their text is read.
 */
package org.talbero.cyanogenmodchangelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talbero.cyanogenmodchangelog.activities.MainActivity;
import org.talbero.cyanogenmodchangelog.dialogs.ChangeDetailDialog;
import org.talbero.cyanogenmodchangelog.dialogs.InfoDialog;
import org.talbero.cyanogenmodchangelog.dialogs.NightlyDetailDialog;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;
import org.talbero.cyanogenmodchangelog.objects.Change;
import org.talbero.cyanogenmodchangelog.objects.Nightly;
import org.talbero.cyanogenmodchangelog.parsers.ChangeParser;
import org.talbero.cyanogenmodchangelog.parsers.ImageGrabber;
import org.talbero.cyanogenmodchangelog.parsers.NightlyParser;
import org.talbero.stubweb.StubWebServices;

/** The jobs that fetch from the web services, run against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * Title of the newest bacon nightly; the changelog, the detail dialog and the download link
     * all expect it first.
     */
    private static final String BACON_NEWEST = "lineage-14.1-20170517-nightly-bacon";

    @BeforeClass
    public static void startServices() throws Exception {
        // start returns at once when a server is already running in this JVM, so test classes can
        // call it repeatedly.
        StubWebServices.start();
    }

    @Before
    public void forgetDevices() {
        // Same static device list as in StartTest; clearing it keeps devices from one test out of
        // the next.
        DeviceManager.getDevices().clear();
    }

    /** Lets background tasks finish and their results reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds: each sleeps 50 ms of real time for the worker threads and then runs
        // main-looper work due in the next 100 ms of Robolectric's clock, so a background result
        // gets about ten seconds to arrive.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity startWith(String devicesJson) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEVICE_STORE_KEY", devicesJson).putBoolean("FIRST_RUN", false).putInt("current_version", 66).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(main);
        return main;
    }

    /**
     * Waits until the changelog loads under way have finished, then draws the refresh button's
     * spin to its end as the screen would, which clears the refreshing state.
     */
    private static void loaded(MainActivity main) throws InterruptedException {
        // Runs the main looper first so any load that the main thread has still to submit reaches
        // the executor before the marker task below.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch drained = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were submitted, so this
        // countDown runs only after every AsyncTask queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        // A second idle delivers the results those tasks posted back to the main thread, such as
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
        View fab = main.findViewById(R.id.refreshFab);
        // Taken before the loop; the loop below stops as soon as the view no longer holds any
        // animation.
        Animation spin = fab.getAnimation();
        long time = AnimationUtils.currentAnimationTimeMillis();
        for (int frame = 0; frame < 100 && fab.getAnimation() != null; frame++)
            spin.getTransformation(time += 100, new Transformation());
        assertEquals(null, fab.getAnimation());
    }

    private static void layOut(View view) {
        // A fixed 320 by 2000 pixel box gives the RecyclerView room to attach the rows the tests
        // read; getChildAt sees only attached children.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 2000);
    }

    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.mainList);
        layOut(list);
        // The list has not been scrolled, so the child index equals the adapter position.
        return list.getChildAt(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.log_primary_text)).getText().toString();
    }

    /**
     * Two stored devices of version 14.1; bacon, first in the array, is loaded at start, and the
     * drawer tests switch to hammerhead, the second.
     */
    private static final String BACON = "[{\"name\":\"bacon\",\"version\":\"14.1\"},{\"name\":\"hammerhead\",\"version\":\"14.1\"}]";

    @Test
    public void wizardListsTheFetchedDevicesAndAddsOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_device_init).performClick();
        Dialog wizard = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.device_wizard_btn1).performClick();
        wizard.findViewById(R.id.device_wizard_list).performClick();
        ListView list = wizard.findViewById(R.id.wizard_list);
        // The wizard's list is filled from a background fetch, so the test waits until it has an
        // adapter.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("bacon", list.getAdapter().getItem(0));
        assertEquals("hammerhead", list.getAdapter().getItem(1));
        assertEquals("Mako", list.getAdapter().getItem(2));
        // Choosing position 1 picks hammerhead, which the summary view must then show.
        list.performItemClick(null, 1, 1);
        assertEquals("hammerhead", ((TextView) wizard.findViewById(R.id.wizard_final_device)).getText().toString());
        wizard.findViewById(R.id.device_wizard_add_device).performClick();
        // The list was emptied before the test, so the device just added is the first one.
        assertEquals("hammerhead", DeviceManager.getDevices().get(0).getName());
    }

    @Test
    public void wizardShowsTheFailureViewWhenNoDevicesComeBack() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.add_device_init).performClick();
        Dialog wizard = ShadowDialog.getLatestDialog();
        ((Button) wizard.findViewById(R.id.device_wizard_btn2)).setText("13.0");
        wizard.findViewById(R.id.device_wizard_btn2).performClick();
        wizard.findViewById(R.id.device_wizard_list).performClick();
        waitFor(() -> wizard.findViewById(R.id.wizard_failed).getVisibility() == View.VISIBLE);
        // When the fetch fails the list is hidden and the failure view is shown in its place.
        assertEquals(View.GONE, wizard.findViewById(R.id.wizard_list).getVisibility());
    }

    @Test
    public void loadsTheDefaultDeviceAtStartThenFromTheDrawerAndTheRefreshButton() throws Exception {
        MainActivity main = startWith(BACON);
        RecyclerView list = main.findViewById(R.id.mainList);
        // Newest first, translation left out, the nightly older than the oldest change dropped.
        String[] expected = {BACON_NEWEST, "Tune CPU boost & input booster", "lineage-14.1-20170515-nightly-bacon",
                "bacon: Update camera blobs", "Fix crash when rotating the lock screen"};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], title(row(main, i)));
        // Only nightly rows show the tint; row 0 is a nightly and row 1 is a change.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.log_tint).getVisibility());
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.log_tint).getVisibility());
        // 20 is the text size before small_font is set; after it the test expects 10.
        assertEquals(20f, ((TextView) row(main, 0).findViewById(R.id.log_primary_text)).getTextSize(), 0.01);

        ((NavigationView) main.findViewById(R.id.device_list)).getMenu().performIdentifierAction(1073741824, 0);
        loaded(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("hammerhead: Enable doze", title(row(main, 1)));
        assertEquals(1, DeviceManager.getDefaultDevice());

        // The font setting takes effect only when rows are built again, so the refresh below must
        // follow it before the text size is checked.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("small_font", true).commit();
        main.findViewById(R.id.refreshFab).performClick();
        loaded(main);
        assertEquals("lineage-14.1-20170515-nightly-hammerhead", title(row(main, 0)));
        assertEquals(10f, ((TextView) row(main, 0).findViewById(R.id.log_primary_text)).getTextSize(), 0.01);
    }

    @Test
    public void listUiChoosesTheListRows() throws Exception {
        // Written before startWith builds the activity, so the first load already uses list rows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("list_ui", true).commit();
        // List rows sit edge to edge; the default rows are cards with a margin.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row(startWith(BACON), 0).getLayoutParams()).leftMargin);
    }

    @Test
    public void searchFiltersHighlightsAndRestores() throws Exception {
        MainActivity main = startWith(BACON);
        RecyclerView list = main.findViewById(R.id.mainList);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        // Matching ignores case: "BOOST" keeps only the "Tune CPU boost & input booster" row, and
        // the highlighted text is the lower-case "boost".
        field.setQuery("BOOST", true);
        assertEquals(1, list.getAdapter().getItemCount());
        CharSequence highlighted = ((TextView) row(main, 0).findViewById(R.id.log_primary_text)).getText();
        BackgroundColorSpan[] spans = ((Spanned) highlighted).getSpans(0, highlighted.length(), BackgroundColorSpan.class);
        // Exactly one highlight span, although "booster" also contains the query.
        assertEquals(1, spans.length);
        assertEquals("boost", highlighted.subSequence(((Spanned) highlighted).getSpanStart(spans[0]), ((Spanned) highlighted).getSpanEnd(spans[0])).toString());

        field.setQuery("no such change", true);
        // A search with no match shows a toast and restores all five rows instead of an empty
        // list.
        assertEquals(main.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getAdapter().getItemCount());

        field.setQuery("camera", true);
        assertEquals(1, list.getAdapter().getItemCount());
        search.collapseActionView();
        // Collapsing the search view restores the full unfiltered list.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aChangeOpensItsReviewUrlInACustomTabOrTheDetailDialog() throws Exception {
        MainActivity main = startWith(BACON);
        // Row 1 is the first change; by default it opens as a VIEW intent whose toolbar-colour
        // extra must equal the theme's primary colour.
        row(main, 1).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://review.cyanogenmod.org/#/c/170004", tab.getDataString());
        assertEquals(main.getResources().getColor(R.color.colorful_primary), tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("cct", false).commit();
        // The refresh rebuilds the rows so they read the new cct setting; clicking a change then
        // opens ChangeDetailDialog, whose WebView loads the same review URL.
        main.findViewById(R.id.refreshFab).performClick();
        loaded(main);
        row(main, 1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof ChangeDetailDialog);
        assertEquals("http://review.cyanogenmod.org/#/c/170004", shadowOf((WebView) detail.findViewById(R.id.dialog_change_detail_web_view)).getLastLoadedUrl());
    }

    @Test
    public void aNightlyShowsItsChangesAndDownloads() throws Exception {
        MainActivity main = startWith(BACON);
        // Row 0 is the newest nightly, whose dialog is titled with the build name.
        row(main, 0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof NightlyDetailDialog);
        assertEquals(BACON_NEWEST, ((Toolbar) detail.findViewById(R.id.dialog_nightly_detail_toolbar)).getTitle());
        String changes = ((TextView) detail.findViewById(R.id.dialog_nightly_detail_changes)).getText().toString();
        assertTrue(changes.contains("Tune CPU boost & input booster"));
        // The dialog lists only the changes between this nightly and the previous one: the boost
        // change lies between them, while the camera change is older than the previous nightly.
        assertFalse(changes.contains("camera"));

        detail.findViewById(R.id.dialog_nightly_detail_download).performClick();
        // The download button opens the nightly's signed zip link.
        assertEquals("https://mirrorbits.lineageos.org/full/bacon/20170517/" + BACON_NEWEST + "-signed.zip",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceInfoShowsTheWikiBoxOrSaysNoData() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InfoDialog info = new InfoDialog(main, "hammerheadcaf");
        info.show();
        WebView page = info.findViewById(R.id.dialog_info_web_view);
        // InfoDialog fetches the device's wiki page in the background and makes the WebView
        // visible only when that finishes.
        waitFor(() -> page.getVisibility() == View.VISIBLE);
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html.contains("Nexus 5"));
        assertTrue(html.contains("deviceInfoBox"));
        // The loaded HTML must keep the deviceInfoBox table and the "Nexus 5" text but contain no
        // img tag.
        assertFalse(html.contains("<img"));

        for (String device : new String[] {"nosuchdevice", "oneplus3"}) {
            InfoDialog missing = new InfoDialog(main, device);
            missing.show();
            WebView empty = missing.findViewById(R.id.dialog_info_web_view);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            // Both names must end in the same fallback text instead of a page.
            assertEquals("No data returned", shadowOf(empty).getLastLoadData().data);
        }
    }

    @Test
    public void imageLinkComesFromTheWikiOrIsE() {
        assertEquals("https://wiki.cyanogenmod.org/images/bacon_2x.png", ImageGrabber.grabImageLink("bacon"));
        // A device with no image gives "E" instead of a link.
        assertEquals("E", ImageGrabber.grabImageLink("nosuchdevice"));
    }

    @Test
    public void parsersReadChangesAndNightlies() throws Exception {
        // An unknown device gives an empty list rather than an exception.
        assertEquals(0, new ChangeParser("14.1", "nosuchdevice").parse().size());
        ArrayList<Change> changes = new ChangeParser("14.1", "bacon").parse();
        assertEquals(3, changes.size());
        // Changes whose titles contain "translation" are left out of the parsed list.
        for (Change c : changes) assertFalse(c.getTitle().contains("translation"));
        assertEquals("170001", changes.get(0).getId());
        // getDate packs the date and time into one number, year digits first, so larger values are
        // later.
        assertEquals(201705100915d, changes.get(0).getDate(), 0);

        ArrayList<Nightly> nightlies = new NightlyParser("bacon", "14.1").parse();
        assertEquals(3, nightlies.size());
        assertEquals("lineage-14.1-20170515-nightly-bacon", nightlies.get(1).getTitle());
        assertEquals("Built: 2017-05-15 02:12", nightlies.get(1).getSubTitle());
        assertEquals(201705150212d, nightlies.get(1).getDate(), 0);
        // getURL points at the signed zip named after the nightly's title.
        assertTrue(nightlies.get(1).getURL().endsWith("/lineage-14.1-20170515-nightly-bacon-signed.zip"));
        try {
            new NightlyParser("Mako", "14.1").parse();
            // Reached only if parse does not throw; the page for Mako must raise an IOException
            // with the message checked below.
            throw new AssertionError("a page without a table body must fail");
        } catch (IOException expected) {
            assertEquals("No nightly data returned from webserver", expected.getMessage());
        }
    }

    @Test
    public void aFailedLoadStopsTheSpinEmptiesTheListAndSaysSo() throws Exception {
        // The second stored device is one the server has no data for.
        MainActivity main = startWith("[{\"name\":\"bacon\",\"version\":\"14.1\"},{\"name\":\"nosuchdevice\",\"version\":\"14.1\"}]");
        ((NavigationView) main.findViewById(R.id.device_list)).getMenu().performIdentifierAction(1073741824, 0);
        loaded(main);
        // A failed load leaves the list empty; loaded has already checked that the spin stopped.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.mainList)).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.load_failed), StartTest.snackbarText(main));
    }
}
