/*
 * Creates the uploader's outgoing data queue on first use and loads it from the queue file when
 * that file exists. All work runs under the MetricsUploader's monitor, so no other code holding
 * that lock sees outQueue half set up. If loading fails or no file exists, an empty queue bound to
 * the same path is made instead. An empty queue then triggers recordDeviceInfo.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import java.io.File;

class QueueLoader implements Runnable {
    final MetricsUploader manager;

    QueueLoader(MetricsUploader manager) {
        this.manager = manager;
    }

    public void run() {
        if (EulaManager.enabled) {
            Log.d(MetricsUploader.TAG, ".load - in run, mDataUploadQueue:" + this.manager.outQueue);
        }
        synchronized (this.manager) {
            // An already loaded queue is kept as is, so running this task twice does not reload
            // it.
            if (this.manager.outQueue == null) {
                try {
                    File ouqr = new File(MetricsUploader.QUEUE_FILE_PATH);
                    if (EulaManager.enabled) {
                        Log.d(MetricsUploader.TAG, ".load - in run, file.exists:" + ouqr.exists() + MetricsUploader.QUEUE_FILE_PATH);
                    }
                    if (ouqr.exists()) {
                        this.manager.outQueue = new DataUploadQueue(MetricsUploader.QUEUE_FILE_PATH);
                        Log.i(MetricsUploader.TAG, ".load - Loading mDataUploadQueue from file:" + MetricsUploader.QUEUE_FILE_PATH + " size:" + this.manager.outQueue.size());
                    }
                } catch (Exception ex) {
                    // A load failure is only logged; outQueue stays null and the fallback below
                    // creates an empty queue.
                    Log.e(MetricsUploader.TAG, ex.getMessage() + " " + ex.getCause());
                }
            }
            if (this.manager.outQueue == null) {
                Log.i(MetricsUploader.TAG, ".load - Creating new mDataUploadQueue");
                this.manager.outQueue = new DataUploadQueue();
                // The default constructor sets no path, so it is set here to make later saves
                // write to the queue file.
                this.manager.outQueue.setFilePath(MetricsUploader.QUEUE_FILE_PATH);
            }
            Log.d(MetricsUploader.TAG, "queuing to:" + this.manager.outQueue.getFilePath());
            // Device info is recorded only when the queue holds no entries, whether it was newly
            // created or loaded empty.
            if (this.manager.outQueue.size() < 1) {
                this.manager.recordDeviceInfo();
            }
        }
    }
}
