/*
 * Shows the stored devices in a two-column grid and lets the user add more through a wizard
 * dialog. The FAB opens a DeviceWizard, and when it is dismissed the adapter is told to update.
 * The adapter reports back through onUpdate, which shows or hides the no-devices notice based on
 * the size of DeviceManager's device list.
 */
package org.talbero.cyanogenmodchangelog.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.talbero.colorful.CActivity;
import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.adapters.DeviceAdapter;
import org.talbero.cyanogenmodchangelog.dialogs.DeviceWizard;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;

public class DeviceManagerActivity extends CActivity implements View.OnClickListener, DeviceAdapter.OnUpdateListener{

    private Toolbar toolbar;
    private RecyclerView recycler;
    private FloatingActionButton fab;
    private DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_manager);

        //Set up toolbar
        toolbar = (Toolbar) findViewById(R.id.device_manager_toolbar);
        toolbar.setTitle(getString(R.string.manage_devices));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.md_nav_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Set up FAB
        fab = (FloatingActionButton) findViewById(R.id.device_manager_add);
        fab.setOnClickListener(this);

        //Set up RecyclerView
        recycler = (RecyclerView) findViewById(R.id.device_manager_recycler);
        // Passing this activity lets the adapter call back onUpdate, since the class implements
        // DeviceAdapter.OnUpdateListener.
        adapter = new DeviceAdapter(this, this);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        DeviceWizard d = new DeviceWizard(this);
        // The refresh is tied to dismissal rather than done after show(), because show() returns
        // at once and the user has not yet finished or cancelled the wizard.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                adapter.update();
            }
        });
        d.show();
    }

    @Override
    public void onUpdate() {
        // An empty list shows the notice; any other count hides it with GONE, so it takes no
        // layout space.
        if(DeviceManager.getDevices().size() < 1)
            findViewById(R.id.no_added_devices).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.no_added_devices).setVisibility(View.GONE);
    }
}
