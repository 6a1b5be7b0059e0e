/*
 * Queue that carries a file path and declares persistTo, the write step that subclasses supply.
 * The path is set at construction or later through setFilePath, and it stays null when neither is
 * done.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

public abstract class FileBackedQueue<E> extends NotifyingQueue<E> {
    private static final String TAG2 = ("AMonitorQ." + FileBackedQueue.class.getSimpleName());
    private String filePath = null;

    /**
     * Receives the destination path; PersistThread calls it on its own background thread.
     */
    public abstract void persistTo(String str);

    public FileBackedQueue() {
    }

    public FileBackedQueue(String filePath) {
        this.filePath = filePath;
        if (EulaManager.enabled) {
            Log.d(TAG2, "Constructor, after super:" + filePath + " size" + size() + " class:" + describe());
        }
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
