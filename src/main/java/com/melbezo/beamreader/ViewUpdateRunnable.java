/*
 * Runs installUnicodeFonts on the view when posted.
 */
package com.melbezo.beamreader;

class ViewUpdateRunnable implements Runnable {

	final PDFView view;
	
	ViewUpdateRunnable(PDFView view){
	    
		this.view = view;
	}
	
	@Override
    public void run(){
		
		view.installUnicodeFonts();
	}
}
