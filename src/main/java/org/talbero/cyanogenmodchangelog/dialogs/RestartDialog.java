/*
 * A title-less confirmation dialog built from a layout with a toolbar and two buttons, and the
 * dialog itself listens for clicks on both buttons. Cancel only dismisses the dialog. OK calls the
 * registered OnOkListener and then dismisses. The caller must call setOnOkListener before the user
 * presses OK, because with no listener the OK button does nothing and the dialog stays open.
 */
package org.talbero.cyanogenmodchangelog.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import org.talbero.cyanogenmodchangelog.R;

public class RestartDialog extends Dialog implements View.OnClickListener {
    public RestartDialog(Context context) {
        super(context);
    }

    public RestartDialog(Context context, int theme) {
        super(context, theme);
    }

    public RestartDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Stays null until setOnOkListener is called, and onClick checks it before use.
     */
    OnOkListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView or the request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_restart);
        ((Toolbar) findViewById(R.id.dialog_restart_toolbar)).setTitle(R.string.restart);
        ((Toolbar) findViewById(R.id.dialog_restart_toolbar)).setTitleTextColor(Color.WHITE);
        findViewById(R.id.dialog_restart_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_restart_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_restart_cancel:
                dismiss();
                break;
            case R.id.dialog_restart_ok:
                if (listener != null) {
                    listener.onOkClick();
                    dismiss();
                }
                break;
        }
    }

    public void setOnOkListener(OnOkListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onClick on the UI thread, before the dialog is dismissed.
     */
    public interface OnOkListener {
        void onOkClick();
    }
}
