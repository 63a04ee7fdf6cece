/*
 * Displays the intro layout and finishes itself when the close view is tapped, so the activity
 * that started it shows again; nothing here records that the intro was seen.
 */
package org.talbero.cyanogenmodchangelog.activities;

import android.os.Bundle;
import android.view.View;

import org.talbero.colorful.CActivity;
import org.talbero.cyanogenmodchangelog.R;

/**
 * The first-run introduction; closing it returns to the main screen.
 */
public class IntroActivity extends CActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.intro_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
