/*
 * Switches the About screen to the license view by hiding the about and agree/decline panels, then
 * loading the bundled license.html asset into the web view and showing it.
 */
package com.melbezo.beamreader;

import android.view.View;
import android.webkit.WebView;

class LicenseClickListener implements View.OnClickListener
{
	final AboutActivity activity;
	
	LicenseClickListener(AboutActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v)
	{
		activity.findViewById(R.id.AboutPanel).setVisibility(View.GONE);
		activity.findViewById(R.id.AgreeDeclinePanel).setVisibility(View.GONE);
		((WebView)activity.findViewById(R.id.license_wv)).loadUrl("file:///android_asset/license.html");
		activity.findViewById(R.id.LicensePanel).setVisibility(View.VISIBLE);
		// Focus goes to the web view so that it receives the key events its BackKeyListener
		// handles.
		activity.findViewById(R.id.license_wv).requestFocus();
		activity.findViewById(R.id.license_wv).setOnKeyListener(new BackKeyListener(this));
	}
}
