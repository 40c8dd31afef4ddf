/*
 * Click handler that opens the page chooser. The chooser is preset to the page shown by whichever
 * view is visible, the text panel or the PDF view, and its range is the document's page count.
 */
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
        int pageNumber;

        // Takes the page from whichever view is showing.
        if (container.textPanel.getVisibility() == View.VISIBLE) {
            pageNumber = container.textPanel.getPage();
        } else {
            pageNumber = ReaderPanel.pdfView.getCurrentPage();
        }

        container.pageChanger.setPageRange(pageNumber, doc.getPageCount());
        container.pageChanger.showChooser();
    }
}
