/*
 * Persistent aging queue for pending upload data, capped in both length and age. Both constructors
 * set a maximum age of 259200000 ms (72 hours) and a queue name. cleanUp first trims the oldest
 * entries down to 1500, then runs the parent's cleanUp, and reports the total number removed.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

class DataUploadQueue extends PersistentAgingQueue {
    private static final String TAG = ("AMonitor.Q." + DataUploadQueue.class.getSimpleName());

    /**
     * The parent constructor receives filePath and may throw the declared exceptions; the limits
     * are applied only after it returns.
     */
    public DataUploadQueue(String filePath) throws FileNotFoundException, UnsupportedEncodingException {
        super(filePath);
        if (EulaManager.enabled) {
            Log.d(TAG, "Constructor: after super():" + describe() + " size:" + size());
        }
        setMaxAgeMs(259200000L);
        setQueueName("DataUploadQ");
    }

    public DataUploadQueue() {
        if (EulaManager.enabled) {
            Log.d(TAG, "Default constructor: after super():" + describe() + " size:" + size());
        }
        setMaxAgeMs(259200000L);
        setQueueName("DataUploadQ");
    }

    /**
     * Both steps run under the queue's lock, so no add slips in between trimming and the parent
     * cleanup. Example: at 1600 entries, 100 are trimmed, and if the parent then removes 20 the
     * method returns 120.
     */
    public int cleanUp() {
        int snapShots;
        int removed;
        int remaining;
        if (DEBUG) {
            Log.d(TAG, ".cleanUpQueue - entering");
        }
        synchronized (this) {
            snapShots = snapshot();
            if (snapShots > 0) {
                Log.e(TAG, "Discarded excessive " + snapShots + " elements, q size:" + size());
            }
            removed = super.cleanUp();
            remaining = size();
        }
        if (EulaManager.enabled) {
            Log.d(TAG, ".cleanUpQueue - removed:" + removed + " remaining=" + remaining);
        }
        return snapShots + removed;
    }

    /**
     * Removes from the head until at most 1500 remain; each removal goes through removeFirst and
     * so marks the queue dirty.
     */
    private synchronized int snapshot() {
        int cleared = 0;
        while (size() > 1500) {
            removeFirst();
            cleared++;
        }
        return cleared;
    }
}
