/*
 * Runs installUnicodeFontPack on the view when posted.
 */
package com.melbezo.beamreader;

class ViewRefreshRunnable implements Runnable {

	final PDFView view;
	
	ViewRefreshRunnable(PDFView view){
	    
		this.view = view;
	}
	
	@Override
    public void run(){
		
		view.installUnicodeFontPack();
	}
}
