/*
 * Background thread that saves its owning queue once by calling the owner's persistTo with the
 * path set before start. PersistentQueue creates one per save and starts another only after the
 * previous one has finished.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

class PersistThread extends Thread {
    private final String logTag = ("AMonitor.Q." + PersistThread.class.getSimpleName());
    final PersistentQueue owner;
    /**
     * Must be set before start, because run reads it once.
     */
    private String persistPath;

    public PersistThread(PersistentQueue queue) {
        this.owner = queue;
        if (EulaManager.enabled) {
            Log.d(this.logTag, "Default constructor, after super:" + queue.describe());
        }
        // Naming the thread with its creation time lets logs from different save threads be told
        // apart.
        setName("LazyPers:" + System.currentTimeMillis());
        // The lowest priority keeps saving behind interactive work.
        setPriority(Thread.MIN_PRIORITY);
    }

    public void run() {
        super.run();
        if (EulaManager.enabled) {
            Log.d(this.logTag, ".LazyUpdateThread" + this.owner.describe() + " running, persist to:" + this.persistPath);
        }
        this.owner.persistTo(this.persistPath);
    }

    public void setPersistPath(String persistPath) {
        this.persistPath = persistPath;
    }
}
