/*
 * Sets the activity title before a page renders: page 3 of 12 with no file name gives "3 of 12".
 * It also resets progress to 0 and shows both progress indicators.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class SetTitleRunnable implements Runnable {

	final PageRenderTask render;
	
	SetTitleRunnable(PageRenderTask render){
		
		this.render = render;
	}
	
	@Override
    public void run(){

		((Activity)render.view.context).setTitle(render.page + " of " + render.view.pageCount + (render.view.fileName == null ? "" : " - " + render.view.fileName));
		((Activity)render.view.context).setProgress(0);
		((Activity)render.view.context).setProgressBarVisibility(true);
		((Activity)render.view.context).setProgressBarIndeterminateVisibility(true);
	}
}
