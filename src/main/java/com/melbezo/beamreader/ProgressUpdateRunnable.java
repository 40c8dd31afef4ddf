/*
 * On the UI thread, copies the document's page progress into the activity's progress bar.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class ProgressUpdateRunnable implements Runnable {

	final ProgressPollRunnable poll;

	ProgressUpdateRunnable(ProgressPollRunnable poll){
	    
		this.poll = poll;
	}
	
	@Override
    public void run(){
		
		// Rechecked here because the document may become null between posting and running.
		if(poll.render.view.document != null)
			((Activity)poll.render.view.context).setProgress(poll.render.view.document.getPageProgress());
	}
}
