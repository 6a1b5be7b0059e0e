package com.motorola.audiomonitor.utils;

import android.os.Handler;

/**
 * Runs one task on a handler after a delay. Scheduling again replaces the pending run, so at most
 * one is pending.
 */
public class DelayedRunner {
    private final Handler handler;
    private final Runnable task;

    public DelayedRunner(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    public void schedule(long delayMs) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
