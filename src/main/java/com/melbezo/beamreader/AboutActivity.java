/*
 * Shows the about screen from the layout it shares with the license prompt. It hooks click
 * listeners onto the website link and license text views, then hides the license and agree/decline
 * panels so only the about panel shows.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_license_view);

        findViewById(R.id.SlgLinkTextView).setOnClickListener(new WebsiteClickListener(this));
        findViewById(R.id.LicenseTextView).setOnClickListener(new LicenseClickListener(this));

        findViewById(R.id.LicensePanel).setVisibility(View.GONE);
        findViewById(R.id.AgreeDeclinePanel).setVisibility(View.GONE);
        findViewById(R.id.AboutPanel).setVisibility(View.VISIBLE);
    }
}
