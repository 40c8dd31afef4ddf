package com.melbezo.beamreader;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Opens the document in the background, then asks for a password, attaches the ReaderPanel to
 * the layout, or finishes when the document can't be opened.
 */
class OpenDocumentTask extends BackgroundTask<Void, Void, Integer> {
    OpenDocumentTask(final Open aOpen) {
        open = aOpen;
    }

    final Open open;

    @Override
    public Integer runInBackground(final Void... aParams) {
        // Open the document unless the existing view already shows this file:
        if (Open.viewHandler == null
                || Open.closing
                || (Open.viewHandler != null && !Open.viewHandler.getTitle().equals(open.getFileName(open.launchIntent.getData())))) {
            open.document = new XPDFFile(open.resolveLocalPath(open.launchIntent.getData()));
            // open's result goes to openResult; only 0 leads to getPageCount here and to a new
            // panel below.
            open.openResult = open.document.open(open.resolveLocalPath(open.launchIntent.getData()), "", "");

            if (open.openResult == 0) {
                open.document.getPageCount();
            }
        }

        // When the existing view is kept, openResult keeps its earlier value.
        return open.openResult;
    }

    @Override
    public void onResult(final Integer aResult) {
        // A result of 4 shows the password dialog instead; the layout is not rebuilt in that case.
        if (aResult == 4) {
            final View view = LayoutInflater.from(open.context).inflate(R.layout.password, null);

            new AlertDialog.Builder(open.context).setIcon(
                    R.drawable.lock).setTitle(
                    "Encryption").setView(
                    view).setOnCancelListener(
                    new DialogCancelListener(this)).setPositiveButton(
                    R.string.dialog_ok,
                    new PasswordOkListener(this, view)).setNegativeButton(
                    R.string.dialog_cancel,
                    new DialogOkListener(this)).create().show();
        } else if ((Open.viewHandler == null || Open.closing) && aResult != 0) {
            // The document could not be opened, so there is no panel to show.
            Toast.makeText(open.context, "Error opening file.", Toast.LENGTH_LONG).show();
            open.finish();
        } else {
            // Same file still shown: the panel is detached from its old parent, since a view can
            // have only one, and given the new context.
            if (Open.viewHandler != null
                    && !Open.closing
                    && (Open.viewHandler == null || Open.viewHandler.getTitle().equals(open.getFileName(open.launchIntent.getData())))) {
                ((ViewManager) Open.viewHandler.getParent()).removeView(Open.viewHandler);
                Open.viewHandler.setContext(open.context);
            } else {
                // Different file: the existing panel is detached and reloaded with the new
                // document rather than recreated.
                if (Open.viewHandler != null && !Open.closing) {
                    ((ViewManager) Open.viewHandler.getParent()).removeView(Open.viewHandler);

                    Open.viewHandler.reload(open.context, open.resolveLocalPath(open.launchIntent.getData()), open.getFileName(open.launchIntent.getData()), open.document);
                } else if (open.openResult == 0) {
                    Open.viewHandler = new ReaderPanel(open.context, open.resolveLocalPath(open.launchIntent.getData()), open.getFileName(open.launchIntent.getData()), open.document);
                    Open.closing = false;
                }
            }

            // setContentView replaces the whole layout, so the panel has to be detached from the
            // old one before being added here.
            open.setContentView(R.layout.pdf_view);

            final LinearLayout layout = (LinearLayout) open.findViewById(R.id.ScrollView);
            layout.addView(Open.viewHandler, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            layout.invalidate();

            Open.findPanel = (TransparentPanel) open.findViewById(R.id.FindPanel);

            // Uses the static pdfView, so it must come after the panel setup above.
            Open.findPanel.pdfView = ReaderPanel.pdfView;
        }

        super.onResult(aResult);
    }
}
