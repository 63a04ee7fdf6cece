/*
 * Loads the preference screen from XML and listens only to "list_ui". Each change opens a
 * RestartDialog whose OK relaunches MainActivity in a fresh task and closes settings; the new
 * value is kept either way.
 */
package org.talbero.cyanogenmodchangelog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.dialogs.RestartDialog;

/**
 * The app's preferences. "list_ui" is read only when the log adapter is made, so changing it
 * offers a restart.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        addPreferencesFromResource(R.xml.preferences);
        //noinspection deprecation
        findPreference("list_ui").setOnPreferenceChangeListener(this);
    }

    /**
     * Returning true lets the preference store its new value before the dialog is answered, so the
     * choice stays saved even when the restart is declined.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        RestartDialog d = new RestartDialog(this);
        d.setOnOkListener(new RestartDialog.OnOkListener() {
            @Override
            public void onOkClick() {
                Intent i = new Intent(getApplication(), MainActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the
                // relaunched MainActivity is built from scratch instead of reusing the old
                // instance.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        d.show();
        return true;
    }
}
