/*
 * Dialog button handler that does nothing, so pressing its button only triggers the dialog's
 * default dismissal.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    NoOpDialogClickListener(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    public void onClick(final DialogInterface aDlg, final int aId) {
    }
}
