/*
 * Polls render progress on its own thread: after a 100 ms start delay it posts a UI update every
 * 200 ms until the document is gone or page progress reaches Window.PROGRESS_END.
 */
package com.melbezo.beamreader;

import android.view.Window;

class ProgressPollRunnable implements Runnable {

	final PageRenderTask render;

	ProgressPollRunnable(PageRenderTask render){
	    
		this.render = render;
	}
	
	@Override
    public void run(){
        
		try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        
        // Each pass checks, then sleeps, then posts, so one last update follows the final check.
        while(render.view.document != null && render.view.document.getPageProgress() < Window.PROGRESS_END){

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            render.view.post(new ProgressUpdateRunnable(this));
        }
	}
}
