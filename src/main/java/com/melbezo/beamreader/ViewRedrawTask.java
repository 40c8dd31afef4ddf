/*
 * Runnable that calls invalidateLoop on the view each time it runs.
 */
package com.melbezo.beamreader;

class ViewRedrawTask implements Runnable {
    ViewRedrawTask(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    public void run() {
        view.invalidateLoop();
    }
}
