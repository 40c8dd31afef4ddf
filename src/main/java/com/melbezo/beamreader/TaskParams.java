/*
 * Pairs a BackgroundTask with the arguments it was given, stored as an array.
 */
package com.melbezo.beamreader;

class TaskParams {
    TaskParams(final BackgroundTask aTask, final Object... aParams) {
        task = aTask;
        params = aParams;
    }

    final BackgroundTask task;
    final Object[] params;
}
