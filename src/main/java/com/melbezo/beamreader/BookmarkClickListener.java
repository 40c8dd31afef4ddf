/*
 * Handles a tap on a bookmark row. It expands the tapped tree node if it is collapsed, closes the
 * bookmarks screen, then moves the page view to the page number held in the node's tag.
 */
package com.melbezo.beamreader;

import android.view.View;
import android.widget.AdapterView;

class BookmarkClickListener implements AdapterView.OnItemClickListener 
{
    final BookmarksActivity activity;

    BookmarkClickListener(BookmarksActivity activity)
    {
      this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!((TreeNodeView)view).isExpanded()) {
			((TreeNodeView)view).toggleExpanded();
		}
		activity.finish();
		BookmarksActivity.pdfView.gotoPage((Integer)((TreeNodeView)view).tag);
	}
}
