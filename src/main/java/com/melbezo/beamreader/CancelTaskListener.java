/*
 * When the dialog is cancelled, sets the view's cancelled flag first and then cancels the task
 * with interruption.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {

    final PDFView view;
    final BackgroundTask task;
    
    CancelTaskListener(PDFView view,BackgroundTask task){
        
        this.view = view;
        this.task = task;
    }
    
	@Override
	public void onCancel(DialogInterface dialog) {

		// LoadDocumentTask reads this flag after its download step, so setting it skips the page
		// render.
		view.cancelled = true;
		task.cancel(true);
	}

}
