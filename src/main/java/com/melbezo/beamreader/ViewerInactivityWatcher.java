/*
 * Thread that checks every 200 ms whether the viewer's toolbar is visible and has gone untouched
 * for over 3000 ms. Each time both hold, it posts a TaskRunnable to the web view.
 */
package com.melbezo.beamreader;

import android.view.View;

class ViewerInactivityWatcher extends Thread {
    ViewerInactivityWatcher(final PageControlPanel aViewer) {
        viewer = aViewer;
    }

    final PageControlPanel viewer;

    public void run() {
        // Runs until the thread is interrupted.
        while (true) {
            try {
                if ((System.currentTimeMillis() - viewer.lastTouchTime > 3000) && viewer.toolbar.getVisibility() == View.VISIBLE) {
                    viewer.webView.post(new TaskRunnable(this));
                }

                Thread.sleep(200);
            } catch (final InterruptedException ex) {
                return;
            }
        }
    }
}
