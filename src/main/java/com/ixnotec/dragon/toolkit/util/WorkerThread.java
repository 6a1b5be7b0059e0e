package com.ixnotec.dragon.toolkit.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named thread with its own looper. Work is posted through {@link #getHandler()} between
 * {@link #start()} and {@link #stop()}.
 */
public final class WorkerThread {

    private final String name;
    private HandlerThread thread;
    private Handler handler;

    public WorkerThread(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Ends the thread once the work already posted has run.
     */
    public synchronized void stop() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public synchronized Handler getHandler() {
        return handler;
    }
}
