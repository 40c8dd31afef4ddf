/*
 * Button handler of a page dialog: marks the view as in the foreground and cancels the dialog,
 * then posts follow-up work by action code.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class PageDialogClickListener implements DialogInterface.OnClickListener {

	final PDFView view;
	final int action;
	
	PageDialogClickListener(PDFView view, int action){

		this.view = view;
		this.action = action;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		view.inForeground = true;
		dialog.cancel();
		
		// Action 1 posts a RefreshRunnable and action 2 an UpdateRunnable; any other code only
		// cancels the dialog.
		if(action == 1)
			view.post(new RefreshRunnable(this));

		if(action == 2)
			view.post(new UpdateRunnable(this));
	}

}
