/*
 * Stand-in for the Colorful theme library's base activity: an AppCompatActivity that applies
 * Colorful's theme before its content is made.
 */
package org.talbero.colorful;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Colorful.getThemeDelegate().getStyle());
        super.onCreate(savedInstanceState);
    }
}
