/*
 * Posted from PageRenderTask's finally block after the layout phase, so both the progress bar and
 * spinner go away even after a failure.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class HideProgressAnimationRunnable implements Runnable {

	final PageRenderTask render;
	
	HideProgressAnimationRunnable(PageRenderTask render){
	    
		this.render = render;
	}
	
	@Override
    public void run(){
		
		((Activity)render.view.context).setProgressBarVisibility(false);
		((Activity)render.view.context).setProgressBarIndeterminateVisibility(false);
	}
}
