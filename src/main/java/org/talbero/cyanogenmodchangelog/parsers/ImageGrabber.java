/*
 * Fetches a device's wiki info page on a background thread and pulls out the link to its picture.
 * doInBackground stores the link in url, then onPostExecute hands it to the listener, which must
 * be set before the task finishes. Any failure yields NO_IMAGE instead.
 */
package org.talbero.cyanogenmodchangelog.parsers;

import android.os.AsyncTask;

import org.talbero.cyanogenmodchangelog.Util;

public class ImageGrabber extends AsyncTask<Void, Boolean, Boolean> {


    private static final String NO_IMAGE = "E";
    private static final String WIKI_LINK = "https://wiki.cyanogenmod.org";
    private String url = NO_IMAGE;
    private String device;

    public ImageGrabber(String device) {
        this.device = device;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        url = grabImageLink(device);
        return true;
    }

    private onExcecuteFinishedListener l;

    public void setOnFinishListener(onExcecuteFinishedListener l) {
        this.l = l;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread after doInBackground; needs setOnFinishListener to have been
        // called first.
        l.onExcecuteFinish(url);
    }

    public static String grabImageLink(String device) {
        //https://wiki.cyanogenmod.org/w/bacon_Info
        String imagePath;
        try {

            String html = Util.StringUtil.getStringFromURL(WIKI_LINK +
                    "/w/" +
                    device + "_Info");

            // Keeps only the text before the first "Codename". If that word is absent, indexOf
            // gives -1, substring throws and the catch applies.
            html = html.substring(0, html.indexOf("Codename"));
            int pic = html.lastIndexOf(".png 2x");
            int pic2 = html.lastIndexOf("/images");
            // Takes the last "/images" through ".png", for example "x/images/b.png 2x": pic2=1,
            // pic=10, so substring(1,14) gives "/images/b.png".
            imagePath = WIKI_LINK + html.substring(pic2, pic + 4);
        } catch (Exception e) {
            e.printStackTrace();
            // NO_IMAGE is the failure sentinel, the same value url starts with, so callers see one
            // value for both.
            imagePath = NO_IMAGE;
        }
        return imagePath;
    }

    public interface onExcecuteFinishedListener {
        void onExcecuteFinish(String s);
    }


}
