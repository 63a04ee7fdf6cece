/*
 * Downloads the device names for one version on a background thread, sorts them ignoring case and
 * passes them to the listener on the UI thread. The listener gets the loadDevices field, not the
 * method's return value. On failure it therefore receives whatever was added before the error,
 * unsorted, and it never receives null.
 */
package org.talbero.cyanogenmodchangelog.parsers;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.talbero.cyanogenmodchangelog.Util;

public class DeviceGrabber extends AsyncTask<Void, Boolean, Boolean> {

    private onExcecuteFinishedListener listener;
    private ArrayList<String> loadDevices = new ArrayList<>();
    private String version;
    private String deviceName;

    public DeviceGrabber(String name, String version) {
        this.version = version;
        this.deviceName = name;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... key) {
        loadDevices();
        return true;
    }

    private ArrayList<String> loadDevices() {
        try {
            String jsonText = Util.StringUtil.getStringFromURL("https://api.logviewer.example/devices/" + version);
            JSONArray json = new JSONArray(jsonText);
            // Each element is converted with toString, so entries that are not strings are kept in
            // their text form.
            for (int i = 0; i < json.length(); i++) {
                loadDevices.add(json.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (loadDevices.size() > 0) {
            // Ignores case, so "angler" sorts before "Bacon".
            Collections.sort(loadDevices, String.CASE_INSENSITIVE_ORDER);
            return loadDevices;
        } else {
            return null;
        }
    }

    public void setOnFinishListener(onExcecuteFinishedListener l) {
        listener = l;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onExcecuteFinish(loadDevices);
    }

    public interface onExcecuteFinishedListener {
        void onExcecuteFinish(ArrayList<String> devices);
    }
}
