package com.melbezo.beamreader;

import android.view.View;

class PageJumpClickListener implements View.OnClickListener {
    PageJumpClickListener(final ReaderPanel aContainer, final XPDFFile aDoc) {
        container = aContainer;
        doc = aDoc;
    }

    final ReaderPanel container;
    final XPDFFile doc;

    public void onClick(final View aView) {
        int page_index_base_0;

        // Takes the page from whichever view is showing.
        if (container.textPanel.getVisibility() == View.VISIBLE) {
            page_index_base_0 = container.textPanel.getPage();
        } else {
            page_index_base_0 = ReaderPanel.pdfView.getCurrentPage();
        }

        container.pageChanger.setPageRange(page_index_base_0, doc.getPageCount());
        // The range is set before the chooser is shown so it opens with the right values.
        container.pageChanger.showChooser();
    }
}
