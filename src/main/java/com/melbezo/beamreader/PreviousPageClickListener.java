package com.melbezo.beamreader;

import android.view.View;

/**
 * Moves the viewer one page back.
 */
class PreviousPageClickListener implements View.OnClickListener {
    PreviousPageClickListener(final PageControlPanel aViewer) {
        viewer = aViewer;
    }

    final PageControlPanel viewer;

    public void onClick(final View aView) {
        viewer.lastTouchTime = System.currentTimeMillis();

        // Stops at page 1, but the click still counts as activity for the inactivity timer.
        if (viewer.currentPage > 1) {
            viewer.changing = true;
            // showPage sets currentPage itself, and only when it loads the page.
            viewer.showPage(viewer.currentPage - 1);
        }
    }
}
