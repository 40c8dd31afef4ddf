/*
 * Any button of the dialog finishes the activity; view.context must be an Open activity or the
 * cast throws.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {

	final PDFView view;

	FinishDialogClickListener(PDFView view){
	    
	    this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    
	    ((Open)view.context).finish();
	}

}
