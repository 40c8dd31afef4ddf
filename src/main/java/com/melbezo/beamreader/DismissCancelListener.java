/*
 * When the dialog is cancelled, cancels the task with interruption but leaves view.cancelled
 * untouched, unlike CancelTaskListener.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {

	final PDFView view;
	final BackgroundTask task;

	DismissCancelListener(PDFView view, BackgroundTask task){
	 
	    this.view = view;
	    this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {

	    task.cancel(true);
	}
}
