/*
 * Downloads the text at one URL on a background thread and hands it to the listener on the UI
 * thread. Any download failure is printed and leaves data null, so the listener then receives
 * null. setOnFinishListener must be called before the task finishes, because onPostExecute calls
 * the listener without a check.
 */
package org.talbero.cyanogenmodchangelog.helper;

import android.os.AsyncTask;

import org.talbero.cyanogenmodchangelog.Util;

public class GetStringTask extends AsyncTask<Void, Boolean, Boolean> {

    private String url;
    private onExcecuteFinishedListener listener;
    private String data;

    public GetStringTask(String url) {
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            data = Util.StringUtil.getStringFromURL(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always true, so failure reaches the listener only as null data.
        return true;
    }

    public void setOnFinishListener(onExcecuteFinishedListener l) {
        listener = l;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onExcecuteFinish(data);
    }

    public interface onExcecuteFinishedListener {
        void onExcecuteFinish(String data);
    }
}
