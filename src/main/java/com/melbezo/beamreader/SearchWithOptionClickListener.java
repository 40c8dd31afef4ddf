package com.melbezo.beamreader;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Same as SearchClickListener except that the last search argument, backward, is true; the
 * keyboard is hidden first in both.
 */
class SearchWithOptionClickListener implements View.OnClickListener {

	final TransparentPanel panel;
	
	SearchWithOptionClickListener(TransparentPanel panel){
		
		this.panel = panel;
	}
	
	public void onClick(View v) {

		// hide the soft keyboard
		InputMethodManager imm = (InputMethodManager)(this.panel.pdfView.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(this.panel.findEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 	
		
		// perform search
		this.panel.pdfView.search(
						this.panel.findEditText.getText().toString(),
						this.panel.caseCheckBox.isChecked(),
						true,
						true);
		
	}

}
