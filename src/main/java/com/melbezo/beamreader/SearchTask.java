/*
 * Runs a native text search off the UI thread, starting at the view's current page with the view
 * as the match callback. When it finishes, it closes the search dialog; if nothing matched, it
 * shows a toast and cancels the native search.
 */
package com.melbezo.beamreader;

import android.widget.Toast;

class SearchTask extends BackgroundTask {
	final PDFView view;
	final String query;
	final boolean matchCase;
	final boolean wholeWord;
	final boolean backward;

	SearchTask(PDFView view, String query, boolean matchCase,
			boolean wholeWord, boolean backward) {
		this.view = view;
		this.query = query;
		this.matchCase = matchCase;
		this.wholeWord = wholeWord;
		this.backward = backward;
	}
	public Boolean search(Void ...voids )
	{	   
		// Set before the native call; cancel or a failed search clears it, and a match leaves it
		// set.
		view.searching = true;
		return(view.document.find(view.currentPage, query, matchCase, wholeWord, backward, view));
	}

	@Override
	public Object runInBackground(Object[] params) {
		return search((Void[]) params);
	}

	/**
	 * Runs when the search is cancelled: stops the native search and dismisses the dialog.
	 */
	@Override
	public void onCancelled(){	
		super.onCancelled();
		view.document.cancelSearch();
	    view.searchDialog.dismiss();
		view.searching = false;
	}
	
	public void onPostExecute(Boolean found) {
		view.searchDialog.dismiss();
		if (found == false) {
			Toast.makeText(view.context, "No matches were found",
					Toast.LENGTH_SHORT).show();
			view.document.cancelSearch();
			view.searching = false;
		}
		// Passes the result to the base handler after the dialog work.
		super.onResult(found);
	}

	@Override
	public void onResult(Object result) {
		onPostExecute((Boolean) result);
	}
}
