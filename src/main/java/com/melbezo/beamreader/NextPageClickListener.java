/*
 * Click handler that moves the viewer forward one page unless it is already on the document's last
 * page.
 */
package com.melbezo.beamreader;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    NextPageClickListener(final PageControlPanel aViewer, final XPDFFile aDoc) {
        viewer = aViewer;
        doc = aDoc;
    }

    final PageControlPanel viewer;
    final XPDFFile doc;

    public void onClick(final View aView) {
        // Refreshing lastTouchTime stops the 3000 ms inactivity check from firing right after the
        // click.
        viewer.lastTouchTime = System.currentTimeMillis();

        if (viewer.currentPage < doc.getPageCount()) {
            viewer.changing = true;
            // showPage sets currentPage itself, and only when it loads the page.
            viewer.showPage(viewer.currentPage + 1);
        }
    }
}
