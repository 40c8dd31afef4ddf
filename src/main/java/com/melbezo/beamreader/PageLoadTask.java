/*
 * Background task that aborts any work in progress on the document, waits 100 ms, and requests the
 * current page as HTML through getDocHTMLPage. onResult then loads a fixed local HTML file into
 * the web view at the viewer's scale. It also clears both progress indicators, updates the
 * navigation buttons and toolbar, and resets the chooser's page range.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.view.View;

class PageLoadTask extends BackgroundTask<Void, Void, Void> {
    PageLoadTask(final PageControlPanel aViewer) {
        viewer = aViewer;
    }

    final PageControlPanel viewer;

    @Override
    public Void runInBackground(final Void... aParams) {
        viewer.document.abort();

        try {
            // An interrupted sleep is only logged, so the page request still follows.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        viewer.document.getDocHTMLPage(viewer.currentPage, 0);

        return null;
    }

    @Override
    public void onResult(final Void aResult) {
        viewer.webView.loadUrl("file:///sdcard/tmp/page.html");
        viewer.webView.computeScroll();
        // The scale is a fraction and setInitialScale takes a percentage; for example, 1.5 becomes
        // 150.
        viewer.webView.setInitialScale((int)(viewer.scale * 100));

        ((Activity)viewer.context).setProgressBarVisibility(false);

        ((Activity)viewer.context).setProgressBarIndeterminateVisibility(false);

        // Next is enabled only below the last page and Previous only above page 1, so on a
        // one-page document both are disabled.
        if (viewer.currentPage < viewer.document.getPageCount()) {
            viewer.nextButton.setEnabled(true);
        } else {
            viewer.nextButton.setEnabled(false);
        }

        if (viewer.currentPage > 1) {
            viewer.prevButton.setEnabled(true);
        } else {
            viewer.prevButton.setEnabled(false);
        }

        if (viewer.toolbar.getVisibility() == View.GONE) {
            viewer.toolbar.setVisibility(View.VISIBLE);
            viewer.toolbar.startAnimation(viewer.fadeIn);
        }

        viewer.busy = false;

        viewer.showToolbar();
        viewer.lastTouchTime = System.currentTimeMillis();
        viewer.listener.showControls();

        viewer.changePageView.setPageRange(viewer.currentPage, viewer.document.getPageCount());

        super.onResult(aResult);
    }
}
