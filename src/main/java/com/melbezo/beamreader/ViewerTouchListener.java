/*
 * Touch handler for down and move events that shows the toolbar and hides the page chooser. When
 * the viewer isn't busy, it also hides the listener's controls and resets lastTouchTime.
 */
package com.melbezo.beamreader;

import android.view.MotionEvent;
import android.view.View;

class ViewerTouchListener implements View.OnTouchListener {
    ViewerTouchListener(final PageControlPanel aViewer) {
        viewer = aViewer;
    }

    final PageControlPanel viewer;

    @Override
    public boolean onTouch(final View aView, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            viewer.showToolbar();
            viewer.changePageView.hideChooser();

            if (!viewer.busy) {
                if (viewer.listener != null) {
                    viewer.listener.hideControls();
                }

                viewer.lastTouchTime = System.currentTimeMillis();
            }
        }

        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
