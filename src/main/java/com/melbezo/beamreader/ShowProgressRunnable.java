/*
 * Shows only the indeterminate spinner when bitmap rendering begins, leaving the determinate bar
 * as it is.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class ShowProgressRunnable implements Runnable {

	final PageRenderTask render;
	
	ShowProgressRunnable(PageRenderTask render){
	    
		this.render = render;
	}
	
	@Override
    public void run(){
		
		((Activity)render.view.context).setProgressBarIndeterminateVisibility(true);
	}
}
