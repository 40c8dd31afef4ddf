package com.melbezo.beamreader;

import android.graphics.RectF;

/**
 * Page geometry and counts, read through the find panel's pageLayout field.
 */
public interface PageLayout
{
	RectF getPageRect(int pageNumber);
	RectF getZoomedPageRect(int pageNumber, float zoom);
	float getPageZoom(int pageNumber);
	int getCurrentPage();
	int getPageCount();
	int getVisiblePageCount();
}
