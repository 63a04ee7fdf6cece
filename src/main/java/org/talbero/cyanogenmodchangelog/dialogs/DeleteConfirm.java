/*
 * Asks the user to confirm a deletion, with a message, a cancel button and an OK button. Callers
 * show() it first, then set the message and an OnOkListener. OK runs the listener and closes the
 * dialog; cancel just closes it.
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
import android.widget.TextView;

import org.talbero.cyanogenmodchangelog.R;

public class DeleteConfirm extends Dialog implements View.OnClickListener {

    /**
     * Set through setOnOkListener, and null until then.
     */
    OnOkListener listener = null;

    public DeleteConfirm(Context context) {
        super(context);
    }

    public DeleteConfirm(Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeleteConfirm(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_confirm);

        ((Toolbar) findViewById(R.id.dialog_delete_confirm_toolbar)).setTitle(R.string.delete_confirm);
        ((Toolbar) findViewById(R.id.dialog_delete_confirm_toolbar)).setTitleTextColor(Color.WHITE);

        findViewById(R.id.dialog_delete_confirm_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_delete_confirm_ok).setOnClickListener(this);
    }

    /**
     * Must run after show(), because the text view exists only once onCreate has set the layout.
     */
    public void setText(String text){
        ((TextView) findViewById(R.id.dialog_delete_confirm_text)).setText(text);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        switch(view.getId()){
            case R.id.dialog_delete_confirm_cancel:
                dismiss();
                break;

            case R.id.dialog_delete_confirm_ok:

                // Without a listener, OK does nothing and the dialog stays open. With one, the
                // listener runs before dismiss, so it runs while the dialog is still showing.
                if(listener != null){
                    listener.onOkClick();
                    dismiss();
                }

                break;
        }
    }

    public void setOnOkListener(OnOkListener listener){
        this.listener = listener;
    }

    public interface OnOkListener{
         void onOkClick();
    }
}
