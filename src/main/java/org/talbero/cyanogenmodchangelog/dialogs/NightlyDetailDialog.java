/*
 * Shows one nightly in a dialog: a toolbar with the given title whose back icon dismisses it, a
 * text listing the log entries that follow that nightly, and a download view that opens the id as
 * a URI with ACTION_VIEW. The log is read only in onCreate, when the dialog is first shown, so
 * later changes to that list are not reflected.
 */
package org.talbero.cyanogenmodchangelog.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.objects.LogObject;
import org.talbero.cyanogenmodchangelog.objects.Nightly;

/**
 * Shows a nightly build: its title, the changes that came with it and a download action on its
 * zip URL (the nightly's id).
 */
public class NightlyDetailDialog extends Dialog {
    private List<LogObject> log;
    private String id;
    private String title;

    public NightlyDetailDialog(Context context, List<LogObject> log, String id, String title) {
        super(context);
        this.log = log;
        this.id = id;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nightly_detail);

        Toolbar bar = (Toolbar) findViewById(R.id.dialog_nightly_detail_toolbar);
        bar.setTitle(title);
        bar.setTitleTextColor(Color.WHITE);
        bar.setNavigationIcon(R.drawable.md_nav_back);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.dialog_nightly_detail_changes)).setText(listChanges());

        findViewById(R.id.dialog_nightly_detail_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse turns the id, which is the zip URL, into the address to view; the
                // new-task flag lets the start work when the dialog's context is not an Activity.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });
    }

    /**
     * The log is newest first, so the changes built into this nightly are the entries after it,
     * up to the next older nightly.
     */
    private String listChanges() {
        StringBuilder changes = new StringBuilder();
        boolean found = false;
        // Example: for the log [Nightly A, change x, change y, Nightly B, change z] and id A, the
        // loop collects "• x" and "• y", then breaks at B; with id B it collects only "• z".
        for (LogObject entry : log) {
            if (found && entry instanceof Nightly) break;
            if (found) changes.append("• ").append(entry.getTitle()).append('\n');
            // The match is tested after the append, so the nightly's own title is never listed; if
            // two nightlies share the id, the first wins because the loop breaks at the second.
            if (entry instanceof Nightly && id.equals(entry.getId())) found = true;
        }
        // trim drops the trailing newline; an id that matches no nightly, or a nightly with
        // nothing after it, yields the no_changes string.
        return changes.length() > 0 ? changes.toString().trim() : getContext().getString(R.string.no_changes);
    }
}
