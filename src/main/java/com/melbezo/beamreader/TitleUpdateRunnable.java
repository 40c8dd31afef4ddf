/*
 * Sets the activity title to the current page, the page count and the file name, e.g. "3 of 10 -
 * a.pdf", leaving out the name part when it is null. It also resets progress to 0 and shows both
 * progress indicators.
 */
package com.melbezo.beamreader;

import android.app.Activity;

class TitleUpdateRunnable implements Runnable
{
	final PDFView pdfView;
	
	TitleUpdateRunnable(PDFView view)
	{
		pdfView = view;
	}
	
	public void run()
	{
		((Activity)pdfView.context).setTitle(pdfView.currentPage + " of " + pdfView.pageCount + (pdfView.fileName == null ? "" : " - " + pdfView.fileName));
		((Activity)pdfView.context).setProgress(0);
		((Activity)pdfView.context).setProgressBarVisibility(true);
		((Activity)pdfView.context).setProgressBarIndeterminateVisibility(true);
	}
}
