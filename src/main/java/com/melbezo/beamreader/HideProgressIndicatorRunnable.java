/*
 * PageRenderTask posts this after the page is drawn and its links are fetched, hiding the progress
 * bar and spinner together.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class HideProgressIndicatorRunnable implements Runnable {

	final PageRenderTask render;
	
	HideProgressIndicatorRunnable(PageRenderTask render){
	    
		this.render = render;
	}
	
	@Override
    public void run(){
		
		((Activity)render.view.context).setProgressBarVisibility(false);
		((Activity)render.view.context).setProgressBarIndeterminateVisibility(false);
	}
}
