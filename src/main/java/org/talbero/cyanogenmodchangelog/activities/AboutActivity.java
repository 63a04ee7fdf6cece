/*
 * Shows the about layout under a titled toolbar. Tapping the toolbar's navigation icon finishes
 * the activity, so the screen that started it shows again.
 */
package org.talbero.cyanogenmodchangelog.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.talbero.colorful.CActivity;
import org.talbero.cyanogenmodchangelog.R;

/**
 * Tells what the app is; the toolbar's back arrow closes it.
 */
public class AboutActivity extends CActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
        toolbar.setTitle(R.string.about);
        toolbar.setNavigationIcon(R.drawable.md_nav_back);
        // This listener is what makes the back arrow work: a Toolbar only draws its navigation
        // icon and does nothing on a tap unless a listener is set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
