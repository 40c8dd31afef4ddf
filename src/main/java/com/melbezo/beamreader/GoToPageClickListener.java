/*
 * Click handler that reads a page number from the chooser's edit field. A number outside
 * 1..pageCount shows an alert. Otherwise it hides the chooser and tells the listener about the
 * page, but only if the page actually changed.
 */
package com.melbezo.beamreader;

import android.app.AlertDialog;
import android.view.View;

class GoToPageClickListener implements View.OnClickListener {

    GoToPageClickListener(final ChangePageView view) {
        this.view = view;
    }

    final ChangePageView view;

    @Override
    public void onClick(View v) {
        String strPageNumber = view.pageEditText.getText().toString();
        // Unparsable text, such as an empty field, leaves selectedPage at its previous value,
        // which then goes through the same range check.
        try {
            view.selectedPage = Integer.valueOf(strPageNumber);
        } catch (Throwable e) {
            // Leave view.selectedPage as is.
        }

        if (view.selectedPage < 1 || view.selectedPage > view.pageCount) {

            AlertDialog alertDialog = new AlertDialog.Builder(view.context).setMessage("Please enter valid page number.").create();
            alertDialog.show();
        } else {
            view.pageTextLayout.setVisibility(View.GONE);
            view.hideChooser();

            if (view.currentPage != view.selectedPage) {
                view.currentPage = view.selectedPage;
                view.listener.onPageChanged(view.currentPage);
            }
        }
    }
}
