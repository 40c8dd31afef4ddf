/*
 * Click handler that zooms the web view out. When zoomOut returns true, zoom in is re-enabled;
 * when it returns false, zoom out is disabled.
 */
package com.melbezo.beamreader;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    ZoomOutClickListener(final PageControlPanel aViewer) {
        viewer = aViewer;
    }

    final PageControlPanel viewer;

    public void onClick(final View aView) {
        viewer.lastTouchTime = System.currentTimeMillis();

        if (viewer.webView.zoomOut()) {
            viewer.zoomInButton.setEnabled(true);
        } else {
            viewer.zoomOutButton.setEnabled(false);
        }
    }
}
