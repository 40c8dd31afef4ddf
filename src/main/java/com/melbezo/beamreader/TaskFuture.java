package com.melbezo.beamreader;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs a task's worker and, when it is done, hands the task and its result to the UI thread:
 * code 1 with the result, code 3 when the task was cancelled.
 */
class TaskFuture extends FutureTask {
    TaskFuture(final BackgroundTask aTask, final Callable aCallable) {
        super(aCallable);
        task = aTask;
    }

    final BackgroundTask task;

    @Override
    protected void done() {
        if (isCancelled()) {
            BackgroundTask.handler.obtainMessage(3, new TaskParams(task)).sendToTarget();
            return;
        }

        try {
            BackgroundTask.handler.obtainMessage(1, new TaskParams(task, get())).sendToTarget();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
