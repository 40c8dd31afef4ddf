/*
 * Runnable that calls animateScroll on the view each time it runs.
 */
package com.melbezo.beamreader;

class ViewInvalidateTask implements Runnable {
    ViewInvalidateTask(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    public void run() {
        view.animateScroll();
    }
}
