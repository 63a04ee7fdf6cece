/*
 * Shows a device's info box from its CyanogenMod wiki page. onCreate sets up the toolbar and
 * WebView, then downloads the page with a GetStringTask. When the download finishes, the progress
 * bar is hidden, the WebView is shown, and onFinish trims the page to the info table and loads it.
 */
package org.talbero.cyanogenmodchangelog.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.helper.GetStringTask;

public class InfoDialog extends Dialog {
    private WebView wv;
    private String device;

    /**
     * device is used to build the wiki page name, so it must not be null.
     */
    public InfoDialog(Context context, String device) {
        super(context);
        this.device = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);

        Toolbar bar = (Toolbar) findViewById(R.id.dialog_info_toolbar);
        bar.setTitle(this.getContext().getString(R.string.device_info));
        bar.setTitleTextColor(Color.WHITE);
        bar.setNavigationIcon(R.drawable.md_nav_back);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        wv = (WebView) findViewById(R.id.dialog_info_web_view);
        // Overview mode makes the WebView start zoomed out to fit the loaded content to its width.
        wv.getSettings().setLoadWithOverviewMode(true);
        // The page name is the device with "_Info" appended, except that "hammerheadcaf" is mapped
        // to "hammerhead", giving the hammerhead_Info page.
        GetStringTask downloadTask = new GetStringTask("https://wiki.cyanogenmod.org/w/" + (device.equals("hammerheadcaf") ? "hammerhead" : device) + "_Info");
        downloadTask.setOnFinishListener(new GetStringTask.onExcecuteFinishedListener() {
            @Override
            public void onExcecuteFinish(String data) {
                findViewById(R.id.dialog_info_progress).setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
                onFinish(data);
            }
        });
        downloadTask.execute();

    }

    /**
     * Keeps only the deviceInfoBox table: it cuts from that table's start to the first "</table>"
     * after it (the 8 added characters cover that tag), then removes the first cell. A page
     * without that table is shown as no data.
     */
    public void onFinish(String data){
        int start = data == null ? -1 : data.indexOf("<table class=\"deviceInfoBox\"");
        if(start >= 0 && data.indexOf("</table>", start) >= 0) {

            String info = data;
            info = info.substring(start, info.indexOf("</table>", start) + 8);

            // The first cell is cut by joining the text before the first "<td" with the text after
            // the first "</td>", whose 5 characters are skipped.
            info = info.substring(0, info.indexOf("<td")) + info.substring(info.indexOf("</td>") + 5, info.length());

            // These inline style strings are removed so the table loses its fixed 300px width and
            // its outer margin and spacing inside the dialog.
            info = info.replace("margin:0 0 20px 20px; border-spacing:3px;", "");
            info = info.replace("width:300px;", "");

            // The table is wrapped in a body with zero margin and padding and loaded as UTF-8
            // HTML.
            wv.loadData("<body style=\"margin: 0; padding: 0\">" + info + "</body>", "text/html; charset=utf-8", "UTF-8");
        }else{
            wv.loadData("No data returned", "text/html; charset=utf-8", "UTF-8");
        }
    }
}
