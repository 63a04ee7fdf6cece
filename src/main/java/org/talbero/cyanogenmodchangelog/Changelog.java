package org.talbero.cyanogenmodchangelog;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * The application. It knows whether this release's changelog has been shown yet.
 */
public class Changelog extends Application {

    /** The release marker MainActivity stores as "current_version" once the dialog was shown. */
    public static final int CURRENT_VERSION = 66;

    /**
     * A fresh install has no stored marker, read as 0, so the release counts as new until
     * MainActivity stores CURRENT_VERSION.
     */
    public boolean isNewRelease() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("current_version", 0) != CURRENT_VERSION;
    }
}
