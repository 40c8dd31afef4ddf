package com.melbezo.beamreader;

class ContainerTimeoutWatcher extends Thread {
    ContainerTimeoutWatcher(final ReaderPanel aContainer) {
        container = aContainer;
    }

    final ReaderPanel container;

    public void run() {
        while (true) {
            try {
                // After 3000 ms without interaction, posts a refresh every 200 ms until
                // lastInteraction changes, until the thread is interrupted.
                if (System.currentTimeMillis() - container.lastInteraction > 3000) {
                    container.post(new ReloadPageTask(this));
                }

                Thread.sleep(200);
            } catch (final InterruptedException ex) {
                return;
            }
        }
    }
}
