/*
 * Dialog OK handler that parses the page typed into gotoPageView's edit field. It loads that page
 * on the view only when the page lies within 1..pageCount and differs from the current page.
 */
package com.melbezo.beamreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class GoToPageDialogClickListener implements DialogInterface.OnClickListener {
    GoToPageDialogClickListener(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    public void onClick(final DialogInterface aDlg, final int aId) {
        final EditText edit = (EditText) view.gotoPageView.findViewById(R.id.gotopage_edit);
        final String strPageNumber = edit.getText().toString();

        // Starting at 0 means unparsable input, such as "abc" or an empty field, fails the range
        // check and shows the alert.
        int nSelectedPage = 0;

        try {
            nSelectedPage = Integer.valueOf(strPageNumber);
        } catch (Throwable e) {
            // Leave nSelectedPage at 0.
        }

        if (nSelectedPage < 1 || nSelectedPage > view.pageCount) {
            final AlertDialog alertDialog = new AlertDialog.Builder(view.context).setMessage("Please enter valid page number.").create();
            alertDialog.show();
        } else {
            if (nSelectedPage != view.currentPage) {
                view.loadPage(nSelectedPage, true);
            }
        }
    }
}
