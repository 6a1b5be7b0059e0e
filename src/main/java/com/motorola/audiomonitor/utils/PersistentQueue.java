/*
 * Queue that saves itself in the background whenever it becomes dirty. setDirty, reached from each
 * mutating override in NotifyingQueue, calls schedulePersist. schedulePersist starts a
 * PersistThread that writes to the file path, unless a previous save is still running.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

public abstract class PersistentQueue<E> extends FileBackedQueue<E> {
    private static final String TAG = ("AMonitor.Q." + PersistentQueue.class.getSimpleName());
    private PersistThread persistThread = null;

    public PersistentQueue() {
        if (EulaManager.enabled) {
            Log.d(TAG, "Default constructor, after super:" + describe() + size());
        }
    }

    public PersistentQueue(String filePath) {
        super(filePath);
        if (EulaManager.enabled) {
            Log.d(TAG, "Constructor, after super:" + describe() + " size:" + size());
        }
    }

    /**
     * Returns true only when a new thread was started. A change made while a save is running
     * starts no new save, and the dirty flag is not cleared here, so a later change made while no
     * save is running starts the next one.
     */
    public boolean schedulePersist() {
        boolean result = false;
        if (this.dirty && (this.persistThread == null || !this.persistThread.isAlive())) {
            if (EulaManager.enabled) {
                Log.d(TAG, ".schedulePersist - launching thread " + describe());
            }
            if (this.persistThread == null || !this.persistThread.isAlive()) {
                this.persistThread = new PersistThread(this);
                this.persistThread.setPersistPath(getFilePath());
                this.persistThread.start();
                result = true;
            } else {
                return result;
            }
        }
        if (DEBUG) {
            Log.d(TAG, ".schedulePersist:" + result + " th-alive:" + this.persistThread.isAlive() + describe());
        }
        return result;
    }

    /**
     * Only a true value schedules a save; clearing the flag never does.
     */
    public void setDirty(boolean dirty) {
        super.setDirty(dirty);
        if (dirty) {
            schedulePersist();
        }
    }
}
