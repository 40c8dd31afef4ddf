/*
 * Key handler for a ChangePageView's page-number field. On Enter it hides the soft keyboard and
 * checks the typed number against 1..pageCount. It then either shows an alert, or closes the
 * chooser and reports the new page. On Back it closes the chooser without changing the page.
 */
package com.melbezo.beamreader;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PageNumberKeyListener implements View.OnKeyListener {

    final ChangePageView view;

    PageNumberKeyListener(final ChangePageView view) {
        this.view = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the key; any other key or action returns false so the field
        // handles it normally.
        boolean result = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager manager = (InputMethodManager)view.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.pageEditText.getWindowToken(), 0);

            result = true;
            String strPageNumber = view.pageEditText.getText().toString();
            // Unparsable text keeps the previous selectedPage. For example, an empty field after
            // choosing page 5 selects page 5 again and passes the range check.
            try {
                view.selectedPage = Integer.valueOf(strPageNumber);
            } catch (Throwable e) {
                // Leave view.selectedPage as is.
            }

            if (view.selectedPage < 1 || view.selectedPage > view.pageCount) {

                AlertDialog alertDialog = new AlertDialog.Builder(view.context).setMessage("Please enter valid page number.").create();
                alertDialog.show();

                // After an invalid entry the key is reported as unhandled, although the keyboard
                // has already been hidden.
                result = false;
            } else {
                view.pageTextLayout.setVisibility(View.GONE);
                view.hideChooser();

                // onPageChanged fires only when the page actually changes.
                if (view.currentPage != view.selectedPage) {
                    view.currentPage = view.selectedPage;
                    view.listener.onPageChanged(view.currentPage);
                }

            }

        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            view.pageTextLayout.setVisibility(View.GONE);
            view.hideChooser();
            result = true;
        }

        return result;
    }
}
