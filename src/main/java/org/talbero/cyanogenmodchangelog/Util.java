package org.talbero.cyanogenmodchangelog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /** The LineageOS versions the wizard offers; each also names the version in the web paths. */
    public static final String[] SUPPORTED_VERSIONS = {"14.1", "15.1"};

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /** Whether Google Play services is installed on this device. */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // The package lookup is the whole check: a NameNotFoundException means the package is
            // not installed, and any other result means it is.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class StringUtil {

        /** Fetches the body of a URL as UTF-8 text; any status other than 200 is an IOException. */
        public static String getStringFromURL(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // getResponseCode sends the request, so it comes before the body is read. Any code
                // other than 200 fails here, redirects included.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream. Only the n bytes actually filled are
                // copied, because the last read usually fills part of the buffer.
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
                // The bytes are decoded once, at the end, so a multi-byte UTF-8 character split
                // across two reads stays whole.
                return out.toString("UTF-8");
            } finally {
                // This runs after a success and after the non-200 throw alike.
                connection.disconnect();
            }
        }

        /** Keeps only letters and digits, so "2017-05-14 12:30" becomes "201705141230". */
        public static String stripSymbols(String text) {
            // Non-ASCII letters are removed as well, since the class covers only A-Z, a-z and 0-9.
            return text.replaceAll("[^A-Za-z0-9]", "");
        }
    }

    public static class ColorUtil {

        /** Moves each channel the given fraction of the way towards white. */
        public static int lighten(int color, double fraction) {
            // Alpha is kept as it was; only the colour channels move.
            return Color.argb(Color.alpha(color), lightenChannel(Color.red(color), fraction),
                    lightenChannel(Color.green(color), fraction), lightenChannel(Color.blue(color), fraction));
        }

        private static int lightenChannel(int channel, double fraction) {
            // Example: channel 100 with fraction 0.5 gives 100 + 155 * 0.5 = 177.5, which the cast
            // cuts to 177. A fraction of 0 keeps the channel, and 1 or more gives 255.
            return (int) Math.min(255, channel + (255 - channel) * fraction);
        }

        /** The same colour with the given alpha (0 to 255). */
        public static int adjustAlpha(int color, int alpha) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }
}
