package com.melbezo.beamreader;

/**
 * Both callbacks give a 1-based page number: onPageChanged when the page chooser goes to a page,
 * onPageSelected while its slider moves.
 */
public interface ZoomListener
{
	public void onPageChanged(int pageNumber);
	public void onPageSelected(int pageNumber);
}
