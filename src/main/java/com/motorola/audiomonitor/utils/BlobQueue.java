/*
 * Sets up the aging queue for blob uploads and adds a size cap to its cleanup. cleanUp first trims
 * the queue to 1500 entries and then runs the inherited cleanup, both under the queue's own
 * monitor, and reports the two counts together.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

class BlobQueue extends PersistentAgingQueue {

    /**
     * Loads entries from the given file; both constructors set the same max age and queue name.
     */
    public BlobQueue(String file) throws FileNotFoundException, UnsupportedEncodingException {
        super(file);
        setMaxAgeMs(259200000L);
        setQueueName("BlobUploadQ");
    }

    public BlobQueue() {
        setMaxAgeMs(259200000L);
        setQueueName("BlobUploadQ");
    }

    @Override
    public int cleanUp() {
        if (DEBUG) {
            Log.d(BlobUploader.TAG, ".cleanUpQueue - entering");
        }
        // When this object is BlobUploader.queue, this is the monitor BlobAdder appends under, so
        // no append lands between the trim and the inherited pass.
        synchronized (this) {
            int discarded = discardExcess();
            if (discarded > 0) {
                Log.e(BlobUploader.TAG, "Discarded excessive " + discarded + " elements, q size:" + size());
            }
            int removed = super.cleanUp();
            if (DEBUG) {
                Log.d(BlobUploader.TAG, ".cleanUpQueue - after - removed:" + removed + " remaining=" + size());
            }
            // Example: with 1503 entries, discarded is 3 and the inherited pass's removals are
            // added to it.
            return discarded + removed;
        }
    }

    // Drops the oldest entries until at most 1500 remain.
    private synchronized int discardExcess() {
        int discarded;
        discarded = 0;
        while (size() > 1500) {
            removeFirst();
            discarded++;
        }
        return discarded;
    }
}
