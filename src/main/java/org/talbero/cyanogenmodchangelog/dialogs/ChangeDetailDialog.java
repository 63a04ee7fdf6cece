/*
 * Opens a dialog with a toolbar titled by the change string and the change id, and a WebView that
 * loads the given URL; the toolbar's back icon dismisses it. The constructor only stores both
 * values and onCreate reads them, so they are fixed once the dialog is shown.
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
import android.webkit.WebViewClient;

import org.talbero.cyanogenmodchangelog.R;

/**
 * Shows a change's review page inside the app, for when custom tabs are turned off.
 */
public class ChangeDetailDialog extends Dialog {
    private String url;
    private String id;

    public ChangeDetailDialog(Context context, String url, String id) {
        super(context);
        this.url = url;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView; requesting it after the
        // content is set makes the window throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_detail);

        Toolbar bar = (Toolbar) findViewById(R.id.dialog_change_detail_toolbar);
        // For id "1234" the title is the change string, a space, then 1234.
        bar.setTitle(getContext().getString(R.string.change) + " " + id);
        bar.setTitleTextColor(Color.WHITE);
        bar.setNavigationIcon(R.drawable.md_nav_back);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WebView wv = (WebView) findViewById(R.id.dialog_change_detail_web_view);
        // Keeps links inside the dialog instead of handing them to a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
    }
}
