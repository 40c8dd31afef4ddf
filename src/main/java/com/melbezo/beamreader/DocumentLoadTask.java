/*
 * Background task that calls downloadUnicodeZip on the view and then shows the current page unless
 * cancelled. The view's progress dialog is dismissed both when a result arrives and when the task
 * is cancelled.
 */
package com.melbezo.beamreader;

class DocumentLoadTask extends BackgroundTask<Void, Void, Void> {
    DocumentLoadTask(final PDFView aView) {
        view = aView;
    }

    final PDFView view;

    @Override
    public Void runInBackground(final Void... aParams) {
        view.downloadUnicodeZip();

        // The cancelled flag can be set while the download runs; when it is set, no page is shown.
        if (!view.cancelled) {
            view.gotoPage(view.currentPage);
        }

        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        view.cancelled = true;
        view.progressDialog.dismiss();
    }

    @Override
    public void onResult(final Void aResult) {
        view.progressDialog.dismiss();
        super.onResult(aResult);
    }
}
