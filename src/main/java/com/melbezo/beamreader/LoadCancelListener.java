package com.melbezo.beamreader;

import android.content.DialogInterface;

class LoadCancelListener implements DialogInterface.OnCancelListener
{
	final PDFView pdfView;
	final BackgroundTask loadTask;
	
	LoadCancelListener(PDFView view, BackgroundTask task)
	{
		pdfView = view;
		loadTask = task;
	}
	
	/**
	 * Raising outlineCancelled before cancelling makes the bookmark loop stop at its next check.
	 */
	public void onCancel(DialogInterface arg0)
	{
		pdfView.outlineCancelled = true;
		pdfView.bookmarks = null;
		pdfView.document.abortOutlines();
		loadTask.cancel(true);
	}
}
