/*
 * Runs the wrapped BackgroundTask's runInBackground with the inherited params at background thread
 * priority and returns its result.
 */
package com.melbezo.beamreader;

class CallableTask extends ParamsCallable {
    CallableTask(final BackgroundTask aTask) {
        task = aTask;
    }

    final BackgroundTask task;

    @Override
    public Object call() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        return task.runInBackground(params);
    }
}
