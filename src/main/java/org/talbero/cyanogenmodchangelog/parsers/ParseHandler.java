/*
 * Runs ChangeParser and then NightlyParser for one device and merges both results into the log
 * field. A failure in either stage calls cancel, and onCancelled then passes null to the listener.
 * Otherwise onPostExecute passes the merged list, which is empty rather than null when both
 * sources return nothing. The listener must be set before the task finishes, since both callbacks
 * call it without a check.
 */
package org.talbero.cyanogenmodchangelog.parsers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import org.talbero.cyanogenmodchangelog.objects.Change;
import org.talbero.cyanogenmodchangelog.objects.Device;
import org.talbero.cyanogenmodchangelog.objects.LogObject;
import org.talbero.cyanogenmodchangelog.objects.Nightly;

/**
 * Fetches changes and nightlies for a device in the background, then hands the listener one list
 * sorted newest first, or null when a fetch or parse fails.
 */
public class ParseHandler extends AsyncTask<Void, Boolean, Boolean> {

    ArrayList<LogObject> log = new ArrayList<>();
    ArrayList<Change> changelog;
    ArrayList<Nightly> nightlies;
    String deviceName;
    String version;

    onExcecuteFinishedListener listener;

    Context context;

    public ParseHandler(Device device, Context context) {
        this.context = context;
        this.deviceName = device.getName();
        this.version = device.getVersion();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... key) {
        try {
            ChangeParser cParse = new ChangeParser(version, deviceName);
            changelog = cParse.parse();
        } catch (Exception e) {
            e.printStackTrace();
            handleError(1);
            // A cancelled task skips onPostExecute; onCancelled hands the listener null instead.
            cancel(true);
            return false;
        }

        try {
            NightlyParser nParse = new NightlyParser(deviceName, version);
            // Runs only after the changes parsed, so a failure here discards the changes already
            // fetched.
            nightlies = nParse.parse();
        } catch (Exception e) {
            e.printStackTrace();
            handleError(2);
            cancel(true);
            return false;
        }
        // Nightlies are added first, and the sort keeps equal dates in that order, so after the
        // reverse a change comes before a nightly with the same date.
        log.addAll(nightlies);
        log.addAll(changelog);
        Collections.sort(log);
        // Dates 5 (nightly), 3 (change) and 1 (nightly) become 5, 3, 1 after the reverse, and the
        // loop below then removes the trailing nightly at 1.
        Collections.reverse(log);
        // Drop nightlies older than the oldest change
        while (!log.isEmpty() && log.get(log.size() - 1) instanceof Nightly) log.remove(log.size() - 1);

        return true;
    }

    private void handleError(int code) {
        switch (code) {
            default:
                return;
        }
    }

    public void setOnFinishListener(onExcecuteFinishedListener l) {
        listener = l;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onExcecuteFinish(log);
    }

    @Override
    protected void onCancelled() {
        listener.onExcecuteFinish(null);
    }

    public interface onExcecuteFinishedListener {
        void onExcecuteFinish(ArrayList<LogObject> logObjects);
    }
}
