package com.melbezo.beamreader;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard, then searches the field's text with the match-case option; the last
 * search argument, backward, is false here and true in SearchWithOptionClickListener.
 */
class SearchClickListener implements View.OnClickListener {

	final TransparentPanel panel;
	
	SearchClickListener(TransparentPanel panel){
		
		this.panel = panel;
	}
	
	public void onClick(View v) {

		// hide the soft keyboard
		InputMethodManager imm = (InputMethodManager)panel.pdfView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(this.panel.findEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 	
		
		// perform search
		panel.pdfView.search(
						this.panel.findEditText.getText().toString(),
						this.panel.caseCheckBox.isChecked(),
						true,
						false);
		
	}

}
