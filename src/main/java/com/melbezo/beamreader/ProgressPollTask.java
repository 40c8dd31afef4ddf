/*
 * Waits 100 ms, then every 200 ms posts a ProgressRunnable to the web view. It stops once the
 * document is null or its page progress reaches Window.PROGRESS_END; interrupts are ignored.
 */
package com.melbezo.beamreader;

import android.view.Window;

class ProgressPollTask implements Runnable {
    ProgressPollTask(final PageControlPanel aViewer) {
        viewer = aViewer;
    }

    final PageControlPanel viewer;

    public void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
        while (viewer.document != null && viewer.document.getPageProgress() < Window.PROGRESS_END) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
            viewer.webView.post(new ProgressRunnable(this));
        }
    }
}
