/*
 * Handles the back key on the license screen. A back key press hides the license and agree/decline
 * panels, shows the about panel and consumes the event; any other key or action returns false and
 * passes on.
 */
package com.melbezo.beamreader;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

	final LicenseClickListener listener;
	
	BackKeyListener(LicenseClickListener listener){
		
		this.listener = listener;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean processed = false;
		
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				listener.activity.findViewById(R.id.LicensePanel).setVisibility(View.GONE);
				listener.activity.findViewById(R.id.AgreeDeclinePanel).setVisibility(View.GONE);
				listener.activity.findViewById(R.id.AboutPanel).setVisibility(View.VISIBLE);
				processed = true; 
			}
		}
		
		return processed;
	}

}
