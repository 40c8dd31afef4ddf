/*
 * Handler that applies progress values from each message's data bundle to the view's search dialog
 * and font-loading dialog, when those dialogs exist.
 */
package com.melbezo.beamreader;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    ProgressHandler(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (view.searchDialog != null) {
            // Once the stored progress reaches searchMax, the dialog is dismissed. Otherwise the
            // message's value replaces the stored progress rather than adding to it.
            if (view.searchProgress >= view.searchMax) {
                view.searchDialog.dismiss();
            } else {
                view.searchProgress = msg.getData().getInt("progressIncrement");

                view.searchDialog.setProgress(view.searchProgress);
            }
        }

        if (view.progressDialog != null) {
            if (msg.getData().getInt("fontLoadProgressMax") != 0) {
                view.progressDialog.setMax(msg.getData().getInt("fontLoadProgressMax"));
            }

            view.progressDialog.setProgress(msg.getData().getInt("fontLoadProgress"));
        }
    }
}
