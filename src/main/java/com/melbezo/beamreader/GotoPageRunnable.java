package com.melbezo.beamreader;

class GotoPageRunnable implements Runnable {

	final PageRenderTask render;
	/**
	 * Holds the non-zero render status from PageRenderTask, not a page number.
	 */
	final int page;
	
	GotoPageRunnable(PageRenderTask render, int page){
	    
		this.render = render;
		this.page = page;
	}
	
	@Override
    public void run(){
		
		render.view.showFontWarning(page);
	}
}
