/*
 * Shows the changelog layout in a dialog without a title bar. Its toolbar carries the changelog
 * title in white and a back icon that closes the dialog.
 */
package org.talbero.cyanogenmodchangelog.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import org.talbero.cyanogenmodchangelog.R;

public class ChangelogDialog extends Dialog implements View.OnClickListener {

    public ChangelogDialog(Context context) {
        super(context);
    }

    public ChangelogDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, the order Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_changelog);

        Toolbar bar = (Toolbar) findViewById(R.id.dialog_changelog_toolbar);
        bar.setTitle(this.getContext().getString(R.string.changelog));
        bar.setTitleTextColor(Color.WHITE);
        bar.setNavigationIcon(R.drawable.md_nav_back);
        bar.setNavigationOnClickListener(this);
    }

    /**
     * Serves only the toolbar navigation button, so any click closes the dialog.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
