package com.melbezo.beamreader;

/**
 * Both callbacks give zoom as a whole percentage, for example 150.
 */
public interface ZoomListener
{
	public void onZoomChanged(int zoomPercentage);
	public void onZoomSet(int zoomPercentage);
}
