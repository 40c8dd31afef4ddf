/*
 * Closes the Open activity behind the owning task's dialog when its button is pressed.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener
{
	final OpenDocumentTask owner;
	
	DialogOkListener(OpenDocumentTask own)
	{
		owner = own;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		((Open)owner.open.context).finish();
	}
}
