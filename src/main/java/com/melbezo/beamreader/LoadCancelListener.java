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
	 * Raising loadingOutline before cancelling makes the bookmark loop stop at its next check.
	 */
	public void onCancel(DialogInterface arg0)
	{
		pdfView.loadingOutline = true;
		pdfView.pendingSearch = null;
		pdfView.document.abortOutlines();
		loadTask.cancel(true);
	}
}
