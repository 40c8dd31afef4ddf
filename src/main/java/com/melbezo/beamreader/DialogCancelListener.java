/*
 * Closes the Open activity behind the owning task's dialog when that dialog is cancelled.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final OpenDocumentTask owner;
	
	DialogCancelListener(OpenDocumentTask own)
	{
		owner = own;
	}
	
	public void onCancel(DialogInterface arg0)
	{
		((Open)owner.open.context).finish();
	}
}
