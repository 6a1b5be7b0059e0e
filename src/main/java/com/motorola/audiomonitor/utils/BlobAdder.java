/*
 * Appends one JSON blob to the shared upload queue on its own thread, under the queue's monitor,
 * which BlobQueue.cleanUp and the uploader's item lookup also take.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import com.google.gson.JsonObject;

class BlobAdder implements Runnable {
    final JsonObject blob;
    final BlobUploader uploader;

    BlobAdder(BlobUploader uploader, JsonObject blob) {
        this.uploader = uploader;
        this.blob = blob;
    }

    @Override
    public void run() {
        int pendingQueueSize;
        synchronized (BlobUploader.queue) {
            BlobUploader.queue.append2(this.blob);
            // Read inside the lock, so size minus one is the index this blob just took.
            pendingQueueSize = BlobUploader.queue.size();
        }
        if (EulaManager.enabled) {
            Log.d(BlobUploader.TAG, "added queue index [" + (pendingQueueSize - 1) + "] item:" + this.blob);
        }
    }
}
