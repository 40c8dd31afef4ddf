package com.melbezo.beamreader;

import android.content.Intent;
import android.net.Uri;

class LinkFollowTask implements Runnable {
    LinkFollowTask(final PDFView aPdfView, final LinkInfo aLink) {
        pdfView = aPdfView;
        link = aLink;
    }

    final PDFView pdfView;
    final LinkInfo link;

    public void run() {
        // A nonzero page is an internal link: the current position is saved in linkHistory before
        // the jump, and scrollX resets to the left edge.
        if (link.page != 0) {
            PageMetrics metrics = new PageMetrics(pdfView);
            metrics.page = pdfView.currentPage;
            metrics.scrollX = pdfView.scrollX;
            metrics.scrollY = pdfView.scrollY;
            metrics.zoom = pdfView.zoom;
            metrics.linkIndex = pdfView.selectedLinkIndex;
            pdfView.linkHistory.add(metrics);

            pdfView.scrollX = 0;
            pdfView.gotoPage(link.page);
        } else if (link.url.length() > 0) {
            // Launch the browser and point to the specified URL:
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link.url));
            pdfView.context.startActivity(intent);
        }
    }
}
