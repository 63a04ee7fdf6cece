/*
 * Walks the user through adding a device in stages, shown by toggling layout visibility. Stage 1
 * picks a version. Stage 2 chooses between a fetched list and manual entry. Stage 3a or 3b gets
 * the device name, and stage 4 previews the choice and adds it to DeviceManager. The choices live
 * in the version and device fields, which the stages fill and which previewDevice and the add
 * button read. All buttons route through the one onClick switch, and the list stage fetches names
 * with a DeviceGrabber and fills the list in its finish callback.
 */
package org.talbero.cyanogenmodchangelog.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.talbero.colorful.Colorful;
import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.Util;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;
import org.talbero.cyanogenmodchangelog.objects.Device;
import org.talbero.cyanogenmodchangelog.parsers.DeviceGrabber;

public class DeviceWizard extends Dialog implements View.OnClickListener {

    /**
     * version holds the label of the version button pressed in stage 1; device holds the picked or
     * typed device name.
     */
    private String version;
    private String device;
    private String imageUrl;

    /**
     * Uses the Colorful theme style, unlike the cancelable constructor, which keeps the default
     * theme.
     */
    public DeviceWizard(Context context) {
        super(context, Colorful.getThemeDelegate().getStyle());
    }

    public DeviceWizard(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_wizard_dialog);

        // The wizard background is painted with the theme's primary color, and the toolbar title
        // and entry text below are set white against it.
        findViewById(R.id.device_wizard_background).setBackgroundColor(this.getContext().getResources().getColor(Colorful.getThemeDelegate().getPrimaryColor().getColorRes()));
        ((Toolbar)findViewById(R.id.device_wizard_toolbar)).setTitle(this.getContext().getString(R.string.add_device));
        ((Toolbar)findViewById(R.id.device_wizard_toolbar)).setTitleTextColor(Color.WHITE);
        ((Toolbar)findViewById(R.id.device_wizard_toolbar)).setNavigationIcon(R.drawable.ic_close_white_24px);
        ((Toolbar)findViewById(R.id.device_wizard_toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((EditText)findViewById(R.id.wizard_manual_entry)).setTextColor(Color.WHITE);
        ((EditText)findViewById(R.id.wizard_manual_entry)).setHintTextColor(Color.parseColor("#80ffffff"));
        ((EditText)findViewById(R.id.wizard_manual_entry)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Go on the keyboard acts like the manual OK button by calling its click
                // handler. Returning false leaves the editor's own handling of the action in
                // place.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    findViewById(R.id.wizard_manual_ok).callOnClick();
                }
                return false;
            }
        });

        ((Button)findViewById(R.id.device_wizard_btn1)).setText(Util.SUPPORTED_VERSIONS[0]);
        ((Button)findViewById(R.id.device_wizard_btn2)).setText(Util.SUPPORTED_VERSIONS[1]);

        findViewById(R.id.device_wizard_btn1).setOnClickListener(this);
        findViewById(R.id.device_wizard_btn2).setOnClickListener(this);
        findViewById(R.id.device_wizard_list).setOnClickListener(this);
        findViewById(R.id.device_wizard_manual).setOnClickListener(this);
        findViewById(R.id.wizard_manual_ok).setOnClickListener(this);
        findViewById(R.id.wizard_close).setOnClickListener(this);
        findViewById(R.id.device_wizard_add_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.device_wizard_btn1:
            case R.id.device_wizard_btn2:
                // Both version buttons share this branch; the pressed button's text is stored as
                // the version.
                version = ((Button)v).getText().toString();
                findViewById(R.id.wizard_stage_1).setVisibility(View.GONE);
                findViewById(R.id.wizard_stage_2).setVisibility(View.VISIBLE);
                break;

            case R.id.device_wizard_list:
                findViewById(R.id.wizard_stage_2).setVisibility(View.GONE);
                findViewById(R.id.wizard_stage_3a).setVisibility(View.VISIBLE);

                // The grabber gets the current device field and the chosen version. Its callback
                // hides the load bar and shows either the failure view or the list.
                DeviceGrabber dGrabber = new DeviceGrabber(device, version);
                dGrabber.setOnFinishListener(new DeviceGrabber.onExcecuteFinishedListener() {
                    @Override
                    public void onExcecuteFinish(final ArrayList<String> devices) {
                        findViewById(R.id.wizard_recycler_loadbar).setVisibility(View.GONE);
                        // A null or empty result counts as failure, so the list is never shown
                        // empty.
                        if(devices == null || devices.size() < 1){
                            findViewById(R.id.wizard_failed).setVisibility(View.VISIBLE);
                        }else {
                            findViewById(R.id.wizard_list).setVisibility(View.VISIBLE);
                            ((ListView) findViewById(R.id.wizard_list)).setFastScrollEnabled(true);
                            ((ListView) findViewById(R.id.wizard_list)).setAdapter(new ArrayAdapter(getContext(), R.layout.device_wizard_item, devices));
                            ((ListView) findViewById(R.id.wizard_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Picking a name stores it and moves straight to the preview
                                    // stage.
                                    DeviceWizard.this.device = devices.get(position);

                                    findViewById(R.id.wizard_stage_3a).setVisibility(View.GONE);
                                    previewDevice();
                                }
                            });
                        }
                    }
                });
                dGrabber.execute();
                break;

            case R.id.device_wizard_manual:
                findViewById(R.id.wizard_stage_2).setVisibility(View.GONE);
                findViewById(R.id.wizard_stage_3b).setVisibility(View.VISIBLE);
                break;

            case R.id.wizard_manual_ok:
                // The typed text becomes the device name as entered.
                device = ((EditText)findViewById(R.id.wizard_manual_entry)).getText().toString();
                findViewById(R.id.wizard_stage_3b).setVisibility(View.GONE);
                previewDevice();
                break;

            case R.id.device_wizard_add_device:

                try {
                    // On success the dialog closes. If DeviceManager.addDevice throws, the error
                    // is printed and the failure view is shown while the dialog stays open.
                    DeviceManager.addDevice(new Device(device, version));
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    findViewById(R.id.wizard_failed).setVisibility(View.VISIBLE);
                }

                break;

            case R.id.wizard_close:
                dismiss();
                break;
        }
    }

    /**
     * Shows stage 4 with the device name and the lineage label followed by the version. For
     * example, version "14.1" gives that label, a space, then "14.1".
     */
    private void previewDevice(){
        findViewById(R.id.wizard_stage_4).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.wizard_final_device)).setText(device);
        ((TextView)findViewById(R.id.wizard_final_version)).setText(getContext().getString(R.string.lineage) + " " + version);
    }
}
