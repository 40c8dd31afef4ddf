/*
 * Thread factory that names each new thread "UserTask #n", where n counts up from 1 atomically so
 * concurrent calls get distinct numbers.
 */
package com.melbezo.beamreader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public Thread newThread(final Runnable runnable) {
        return new Thread(runnable, "UserTask #" + threadCounter.getAndIncrement());
    }
}
