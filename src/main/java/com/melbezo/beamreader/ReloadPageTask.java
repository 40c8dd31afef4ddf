/*
 * Posted by ContainerTimeoutWatcher to call refreshPageChanger on the watcher's container.
 */
package com.melbezo.beamreader;

class ReloadPageTask implements Runnable {
    ReloadPageTask(final ContainerTimeoutWatcher aTask) {
        task = aTask;
    }

    final ContainerTimeoutWatcher task;

    public void run() {
        task.container.refreshPageChanger();
    }
}
