/*
 * Opens a fixed web address through an ACTION_VIEW intent started from the held AboutActivity, so
 * whichever installed app handles web links shows it.
 */
package com.melbezo.beamreader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebsiteClickListener implements View.OnClickListener
{
	final AboutActivity activity;
	
	WebsiteClickListener(AboutActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v)
	{
    	activity.startActivity(new Intent(Intent.ACTION_VIEW,
    			 Uri.parse("http://www.vendor.example")));
	}
}
