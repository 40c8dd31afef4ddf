package com.melbezo.beamreader;

// page change listener
public interface PageChangeListener {

	/**
	 * Called with the zoom slider's new position.
	 */
	void setZoomTarget(int position);
	
	void requestRedraw();
}
