/*
 * Zoom-in button handler. It stores the click time in the owner's lastTouchTime and re-enables
 * zoom-out after a successful zoom-in.
 */
package com.melbezo.beamreader;

import android.view.View;

class ZoomInClickListener implements android.view.View.OnClickListener {
	
	final PageControlPanel owner;

	ZoomInClickListener(PageControlPanel viewer)
	{
		this.owner = viewer;
	}

	@Override
    public void onClick(View view)
    {
    	owner.lastTouchTime = System.currentTimeMillis();

    	if (owner.webView.zoomIn())
        {
            owner.zoomOutButton.setEnabled(true);
        }
        else
        {
        	// When zoomIn returns false, the zoom-in button is disabled.
        	owner.zoomInButton.setEnabled(false);
        }
    }
}
