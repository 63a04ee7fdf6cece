/*
 * Main screen that lists changelog entries for one chosen device and lets the user switch devices,
 * search and refresh. onCreate wires up the toolbar, the two drawer NavigationViews, the refresh
 * FAB and the list. It then calls initDeviceManager, which asks DeviceManager to load devices and
 * either shows the no-devices block or fills the drawer menu. populateDeviceMenu runs again on
 * every onResume, rebuilding one menu item per device and posting a load of the default device.
 * loadLog runs a ParseHandler and spins the FAB until the result arrives. Meanwhile the shared
 * isRefreshing flag blocks overlapping loads and opening search.
 */
package org.talbero.cyanogenmodchangelog.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import org.talbero.colorful.CActivity;
import org.talbero.colorful.Colorful;
import org.talbero.cyanogenmodchangelog.Changelog;
import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.Util;
import org.talbero.cyanogenmodchangelog.adapters.LogAdapter;
import org.talbero.cyanogenmodchangelog.dialogs.ChangelogDialog;
import org.talbero.cyanogenmodchangelog.dialogs.DeviceWizard;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;
import org.talbero.cyanogenmodchangelog.objects.Device;
import org.talbero.cyanogenmodchangelog.objects.LogObject;
import org.talbero.cyanogenmodchangelog.parsers.ParseHandler;

public class MainActivity extends CActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SearchView.OnQueryTextListener {

    private DrawerLayout mDrawer;
    private RecyclerView mRecycler;
    private NavigationView navDeviceList;
    private NavigationView navFooter;
    private FloatingActionButton refreshFab;
    private Toolbar toolbar;
    private LogAdapter mAdapter;
    private SearchView searchView;
    /**
     * Assigned only in onCreateOptionsMenu; loadLog calls collapseActionView on it.
     */
    private MenuItem searchItem;
    /**
     * Set in the spin animation's onAnimationStart and cleared in its onAnimationEnd, so it
     * follows the FAB spin rather than the parse itself. loadLog and the search expand listener
     * both check it.
     */
    private boolean isRefreshing = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only read in onResume, for the FIRST_RUN flag that decides whether the intro screen
        // opens.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setTitle(R.string.changelog);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(Gravity.LEFT);
            }
        });

        refreshFab = (FloatingActionButton) findViewById(R.id.refreshFab);
        refreshFab.setOnClickListener(this);

        navFooter = (NavigationView) findViewById(R.id.nav_footer);
        navFooter.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each footer item starts its own screen. Returning false means the tapped item is
                // not shown as selected in the footer.
                switch (item.getItemId()) {
                    case R.id.device_manager:
                        Intent i = new Intent(getApplication(), DeviceManagerActivity.class);
                        startActivity(i);
                        break;
                    case R.id.settings:
                        Intent sIntent = new Intent(getApplication(), SettingsActivity.class);
                        startActivity(sIntent);
                        break;
                    case R.id.about:
                        Intent aIntent = new Intent(getApplication(), AboutActivity.class);
                        startActivity(aIntent);
                        break;
                    case R.id.donate_footer:
                        startActivity(new Intent(getApplication(), DonatePopup.class));
                }
                return false;
            }
        });

        // setOnApplyWindowInsetsListener exists from API 20 (KITKAT_WATCH). The listener returns
        // the insets unchanged and replaces the view's own inset handling.
        if(navFooter != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH){
            navFooter.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets;
                }
            });
        }

        navDeviceList = (NavigationView) findViewById(R.id.device_list);
        navDeviceList.setNavigationItemSelectedListener(this);

        // Same inset handling as the footer, applied to the device list drawer.
        if(navDeviceList != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH){
            navDeviceList.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets;
                }
            });
        }

        mRecycler = (RecyclerView) findViewById(R.id.mainList);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LogAdapter(this);

        mRecycler.setAdapter(mAdapter);
        // An upward scroll (negative dy) brings the FAB back only when it is GONE. Downward moves
        // of 1 to 40 pixels leave it as it is.
        mRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // If the RecyclerView is scrolled down more than 40 pixels it hides the FAB
                if(dy > 40 && refreshFab.getVisibility() == View.VISIBLE)
                    refreshFab.hide();
                else if (dy < 0 && refreshFab.getVisibility() == View.GONE)
                    refreshFab.show();
            }
        });

        //Hide "Donate" if Play Services is unavailable
        if(!Util.isGooglePlayServicesAvailable(this))
            navFooter.getMenu().getItem(2).setVisible(false);

        // Colors the no-devices block with the current Colorful theme's primary color.
        findViewById(R.id.no_devices_block).setBackgroundColor(getResources().getColor(Colorful.getThemeDelegate().getPrimaryColor().getColorRes()));
        // Must run after the drawer, recycler and navDeviceList are set up, because noDevices and
        // populateDeviceMenu use them.
        initDeviceManager();

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.refreshFab:
                // -1 means there is no default device, and the refresh button then does nothing.
                // Otherwise the default value is used as an index into the device list.
                if(DeviceManager.getDefaultDevice() != -1)
                    loadLog(DeviceManager.getDevices().get(DeviceManager.getDefaultDevice()));
                break;
            case R.id.add_device_init:
                // The add_device_init listener is only attached in noDevices. When the wizard
                // closes, recreate() reruns onCreate, so initDeviceManager sees the newly added
                // devices.
                DeviceWizard d = new DeviceWizard(this);
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        recreate();
                    }
                });
                d.show();
        }
    }

    private void initDeviceManager(){
        // On a new release the changelog dialog is shown and current_version is stored. commit()
        // writes synchronously before the method goes on.
        if(((Changelog) getApplication()).isNewRelease()){
            new ChangelogDialog(this).show();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("current_version", Changelog.CURRENT_VERSION).commit();
        }
        // Any result other than DeviceManager's three codes changes nothing here.
        final int result = DeviceManager.init(getApplication());
        // INIT_ERROR and INIT_FIRST_TIME both end in noDevices and differ only in the Snackbar
        // text.
        if (result == DeviceManager.INIT_ERROR) {
            Snackbar.make(findViewById(R.id.no_devices_block), getString(R.string.device_error), Snackbar.LENGTH_LONG).show();
            noDevices();
        } else if (result == DeviceManager.INIT_FIRST_TIME) {
            Snackbar.make(findViewById(R.id.no_devices_block), getString(R.string.no_devices), Snackbar.LENGTH_LONG).show();
            noDevices();
        } else if(result == DeviceManager.INIT_OK){
            populateDeviceMenu();
        }
    }

    /**
     * Locks the drawer closed and swaps the coordinator layout for the no-devices block. Its add
     * button is routed to onClick.
     */
    private void noDevices(){
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.coordinator_layout).setVisibility(View.GONE);
        findViewById(R.id.no_devices_block).setVisibility(View.VISIBLE);
        findViewById(R.id.add_device_init).setOnClickListener(this);
    }

    /**
     * When a load is allowed, it clears any active search filter, collapses the search view,
     * starts a repeating spin on the FAB and runs a ParseHandler for the device. The finish
     * callback then swaps in the result and stops the spin.
     */
    private void loadLog(final Device device){

        Log.e("Changelog", device.getName());
        // A call that arrives while isRefreshing is true is dropped, not queued.
        if(device != null && !isRefreshing) {
            mAdapter.cancelSearch();
            searchItem.collapseActionView();
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
            // INFINITE keeps the FAB turning for however long the parse takes; the finish callback
            // ends it.
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRefreshing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshFab.clearAnimation();
                    isRefreshing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            refreshFab.startAnimation(rotate);
            ParseHandler pHandler = new ParseHandler(device, MainActivity.this);
            pHandler.setOnFinishListener(new ParseHandler.onExcecuteFinishedListener() {
                @Override
                public void onExcecuteFinish(ArrayList<LogObject> cLog) {
                    // null means the load failed: the list is emptied and the failure shown.
                    if (cLog == null) Snackbar.make(mRecycler, getString(R.string.load_failed), Snackbar.LENGTH_LONG).show();
                    mAdapter.update(cLog == null ? new ArrayList<LogObject>() : cLog);
                    // For an INFINITE animation the repeat counter stays at 0, so dropping the
                    // repeat count to 0 ends the animation when its current turn finishes.
                    // onAnimationEnd then clears it and resets isRefreshing. The null check covers
                    // a FAB that no longer has an animation.
                    if (refreshFab.getAnimation() != null)
                        refreshFab.getAnimation().setRepeatCount(0);
                }
            });
            pHandler.execute();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each device item was added with its list index as its order. getOrder() therefore maps
        // the tap back to the device, which is saved as the new default and then loaded.
        DeviceManager.setDefaultDevice(item.getOrder());
        loadLog(DeviceManager.getDevices().get(item.getOrder()));
        return true;
    }

    private void populateDeviceMenu(){
        // Clearing first keeps repeated calls from onResume from adding duplicate entries.
        navDeviceList.getMenu().clear();
        if (DeviceManager.getDevices().size() < 1) {
            Snackbar.make(findViewById(R.id.no_devices_block), getString(R.string.no_devices), Snackbar.LENGTH_LONG).show();
            noDevices();
        } else {
            ArrayList<Device> devices = DeviceManager.getDevices();
            for (int i = 0; i < devices.size(); i++) {
                // Ids are a fixed base plus the index, so no two devices share an id. The order
                // argument i is what onNavigationItemSelected reads back, and checkable items let
                // the current device stay highlighted.
                navDeviceList.getMenu().add(R.id.device_group_placeholder, 1073741823 + i, i, devices.get(i).getName()).setCheckable(true);
            }

            if (DeviceManager.getDefaultDevice() != -1) {
                // Posting to mRecycler runs the check and load later on the UI thread, once the
                // view is attached, instead of inside onResume itself.
                mRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null entry at the stored default index resets the default to 0, the
                        // first device.
                        if(DeviceManager.getDevices().get(DeviceManager.getDefaultDevice()) == null)
                            DeviceManager.setDefaultDevice(0);
                        // Menu positions match device indexes, so getItem(default) finds the
                        // drawer entry to mark as checked.
                        navDeviceList.setCheckedItem(navDeviceList.getMenu().getItem(DeviceManager.getDefaultDevice()).getItemId());
                        loadLog(DeviceManager.getDevices().get(DeviceManager.getDefaultDevice()));
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FIRST_RUN defaults to true, so the intro opens on the first resume only. The flag is
        // cleared with apply() before the intro starts.
        if(prefs.getBoolean("FIRST_RUN", true)) {
            prefs.edit().putBoolean("FIRST_RUN", false).apply();
            Intent i = new Intent(getApplication(), IntroActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Runs on every resume, so the drawer is rebuilt from DeviceManager's current list when
        // returning from other screens.
        populateDeviceMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchItem = menu.findItem(R.id.action_search);
        // The search field's background is the card drawable, tinted with the theme's primary
        // color lightened by 0.3.
        Drawable background = getResources().getDrawable(R.drawable.card);
        //noinspection deprecation
        DrawableCompat.setTint(background, Util.ColorUtil.lighten(getResources().getColor(Colorful.getThemeDelegate().getPrimaryColor().getColorRes()), 0.3));
        //noinspection deprecation
        searchView.setBackgroundDrawable(background);
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextListener(this);

        // Expanding search is refused while a log is loading. Collapsing always succeeds and
        // cancels any search filter.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return !isRefreshing;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mAdapter.cancelSearch();
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering only happens on submit. Returning false still lets the SearchView run its
        // default submit handling.
        mAdapter.search(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
       // Typing alone does not filter the list; false leaves the SearchView's default behavior in
       // place.
       return false;
    }

}
