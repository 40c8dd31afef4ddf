/*
 * PageRenderTask posts this when getPageAt returns a non-zero status, so showFontWarning receives
 * that status on the UI thread.
 */
package com.melbezo.beamreader;

class GotoPageRunnable implements Runnable {

	final PageRenderTask render;
	/**
	 * The non-zero render status from PageRenderTask.
	 */
	final int renderStatus;
	
	GotoPageRunnable(PageRenderTask render, int renderStatus){
	    
		this.render = render;
		this.renderStatus = renderStatus;
	}
	
	@Override
    public void run(){
		
		render.view.showFontWarning(renderStatus);
	}
}
