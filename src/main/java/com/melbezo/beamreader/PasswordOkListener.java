/*
 * Handles OK in the password dialog by retrying the open of the launch intent's document, with the
 * typed text passed twice to document.open. A nonzero result shows a toast and finishes the
 * activity. Otherwise the static Open.viewHandler is reused when present and not closing. If its
 * title matches the file name, it is detached and rebound to the new context; if not, it is
 * detached and reloaded with the new file. Failing both, a new ReaderPanel is created. The panel
 * then fills the pdf_view layout, and the find panel is tied to ReaderPanel's static pdfView.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

class PasswordOkListener implements DialogInterface.OnClickListener
{
	final OpenDocumentTask dialogOwner;
	final View dialogView;
	
	PasswordOkListener(OpenDocumentTask owner, View view)
	{
		dialogOwner = owner;
		dialogView = view;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		EditText edit = (EditText)dialogView.findViewById(R.id.password_edit);
		dialogOwner.open.openResult = dialogOwner.open.document.open(
				dialogOwner.open.resolveLocalPath(dialogOwner.open.launchIntent.getData()),
				edit.getText().toString(),
				edit.getText().toString());
		
		if(dialogOwner.open.openResult != 0)
		{
			Toast.makeText(dialogOwner.open.context, "Incorrect password", Toast.LENGTH_LONG).show();
			((Open)dialogOwner.open.context).finish();
			return;
		}
				
		if(Open.viewHandler != null && !Open.closing &&
			(Open.viewHandler == null || Open.viewHandler.getTitle().equals(dialogOwner.open.getFileName(dialogOwner.open.launchIntent.getData()))))
		{
			((ViewManager)Open.viewHandler.getParent()).removeView(Open.viewHandler);
			Open.viewHandler.setContext(dialogOwner.open.context);
		}
		else if(Open.viewHandler != null && !Open.closing)
		{
			((ViewManager)Open.viewHandler.getParent()).removeView(Open.viewHandler);
			Open.viewHandler.reload(dialogOwner.open.context, dialogOwner.open.resolveLocalPath(dialogOwner.open.launchIntent.getData()), dialogOwner.open.getFileName(dialogOwner.open.launchIntent.getData()), dialogOwner.open.document);
		}
		else
		{
			Open.viewHandler = new ReaderPanel(dialogOwner.open.context,
								dialogOwner.open.resolveLocalPath(dialogOwner.open.launchIntent.getData()),
								dialogOwner.open.getFileName(dialogOwner.open.launchIntent.getData()),
								dialogOwner.open.document);
			Open.closing = false;
		}
		// setContentView replaces the whole layout, so the ScrollView container looked up next
		// belongs to the fresh pdf_view layout.
		dialogOwner.open.setContentView(R.layout.pdf_view);
		LinearLayout layout = (LinearLayout)dialogOwner.open.findViewById(R.id.ScrollView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.addView(Open.viewHandler, params);
		layout.invalidate();
		Open.findPanel = (TransparentPanel)dialogOwner.open.findViewById(R.id.FindPanel);
		Open.findPanel.pdfView = ReaderPanel.pdfView;
	}
}
