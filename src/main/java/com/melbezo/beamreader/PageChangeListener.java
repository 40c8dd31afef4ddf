package com.melbezo.beamreader;

// zoom slider listener
public interface PageChangeListener {

	/**
	 * Called with the zoom slider's new position.
	 */
	void setZoomTarget(int position);
	
	void requestRedraw();
}
