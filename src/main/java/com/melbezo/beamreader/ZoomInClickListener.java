package com.melbezo.beamreader;

import android.view.View;

/**
 * Zooms in the owner's web view and records the time of the press.
 */
class ZoomInClickListener implements android.view.View.OnClickListener {
	
	final PageControlPanel owner;

	ZoomInClickListener(PageControlPanel paramPageControlPanel)
	{
		this.owner = paramPageControlPanel;
	}

	@Override
    public void onClick(View paramView)
    {
    	owner.lastTouchTime = System.currentTimeMillis();

    	if (owner.webView.zoomIn())
        {
            owner.searchButton.setEnabled(true);
        }
        else
        {
        	// When zoomIn returns false, the zoom button is disabled.
        	owner.zoomButton.setEnabled(false);
        }
    }
}
