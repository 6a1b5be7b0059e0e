/*
 * Low-priority background loop that uploads queued metrics. It waits up to 900000 ms (15 minutes)
 * on the uploader's lock and can be woken earlier by a notify on that lock. Then it either tries
 * up to three uploads with growing pauses and cleans both queues, or clears the outgoing queue
 * when uploads are disabled. The loop ends only when an InterruptedException comes from the wait
 * or a sleep.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

class UploaderThread extends Thread {
    private final String logTag = ("AMonitor.Q." + MetricsUploader.class.getSimpleName());
    final MetricsUploader manager;

    public UploaderThread(MetricsUploader manager) {
        this.manager = manager;
        setName("DataUploader" + manager.nextRequestId());
        setPriority(Thread.MIN_PRIORITY);
        if (EulaManager.enabled) {
            Log.d(this.logTag, "Upload thread - created:" + getName());
        }
    }

    /**
     * Adds a warning log to each interrupt of this thread.
     */
    public void interrupt() {
        super.interrupt();
        Log.w(this.logTag, ".UploaderThread interrupted");
    }

    public void run() {
        try {
            if (EulaManager.enabled) {
                Log.d(this.logTag, "Upload thread started:" + getName());
            }
            while (true) {
                synchronized (this.manager.lock) {
                    // An upload round follows every wait, whether the thread was woken by a notify
                    // or by the timeout.
                    this.manager.lock.wait(900000);
                }
                if (EulaManager.enabled) {
                    Log.d(this.logTag, "Upload thread after wait:" + getName());
                }
                if (!MetricsUploader.uploadDisabled) {
                    int counter = 0;
                    // Retry schedule: attempt 1, then a 3000 ms pause; attempt 2, then 6000 ms;
                    // attempt 3, then 9000 ms, after which the loop ends with counter at 3.
                    while (counter < 3) {
                        // This check clears the interrupt flag, so an interrupt seen here skips
                        // the remaining attempts, but the thread keeps running.
                        if (Thread.interrupted()) {
                            break;
                        }
                        counter++;
                        Log.i(this.logTag, "Upload thread, starting upload, counter:" + counter);
                        if (this.manager.doUpload()) {
                            break;
                        }
                        Thread.sleep((long) (3000 * counter));
                    }
                    if (counter >= 3) {
                        Log.e(this.logTag, "Max upload count reached, no upload! Size:" + this.manager.outQueue.size() + " thread:" + getName());
                    }
                    // Cleanup and blob upload run after every round, whether or not an upload
                    // succeeded.
                    this.manager.outQueue.cleanUp();
                    this.manager.blobQueue.uploadBlobs();
                } else {
                    if (EulaManager.enabled) {
                        Log.d(this.logTag, "Upload is off, clearing queue." + this.manager.outQueue.size() + " thread:" + getName());
                    }
                    // Clears under the queue's monitor, the same lock that NotifyingQueue's
                    // mutators use.
                    synchronized (this.manager.outQueue) {
                        this.manager.outQueue.clear();
                    }
                }
            }
        } catch (InterruptedException ex) {
            Log.d(this.logTag, "Thread exited on interruptedException:" + getName());
            return;
        }
    }
}
