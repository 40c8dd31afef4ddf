package com.melbezo.beamreader;

// page change listener
public interface PageChangeListener {

	/**
	 * Called with the number of the page being switched to.
	 */
	void onPageChanged(int newPage);
	
	void onRefresh();
}
