/*
 * Dialog cancel handler that sets the view's cancelled flag and then calls cancel(true) on its
 * background task.
 */
package com.melbezo.beamreader;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    TaskCancelListener(final PDFView aView, final BackgroundTask aTask) {
        view = aView;
        task = aTask;
    }

    final PDFView view;
    final BackgroundTask task;

    public void onCancel(final DialogInterface dialog) {
        view.cancelled = true;

        task.cancel(true);
    }
}
