package org.talbero.cyanogenmodchangelog.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billing.PlayBilling;

import org.talbero.cyanogenmodchangelog.R;

/**
 * A popup that asks for a donation through Google Play billing; it thanks and closes once a
 * purchase goes through, and says so when it does not.
 */
public class DonatePopup extends AppCompatActivity implements View.OnClickListener {

    private static final String DONATION_PRODUCT = "donation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        findViewById(R.id.donate_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // purchase answers at once with a boolean. On false the popup stays open, so the user can
        // try again, and the status line says the purchase failed.
        if (PlayBilling.purchase(DONATION_PRODUCT)) {
            Toast.makeText(this, R.string.donate_thanks, Toast.LENGTH_LONG).show();
            // The popup closes only after a purchase went through.
            finish();
        } else {
            ((TextView) findViewById(R.id.donate_status)).setText(R.string.donate_failed);
        }
    }
}
