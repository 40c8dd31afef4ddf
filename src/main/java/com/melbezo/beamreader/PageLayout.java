package com.melbezo.beamreader;

import android.graphics.RectF;

/**
 * Page geometry, overscroll and page count, read by drawPages through its parentLayout argument.
 */
public interface PageLayout
{
	RectF getPageRect(int pageNumber);
	RectF getZoomedPageRect(int pageNumber, float zoom);
	float getPageZoom(int pageNumber);
	int getStartOverscroll();
	int getEndOverscroll();
	int getPageCount();
}
