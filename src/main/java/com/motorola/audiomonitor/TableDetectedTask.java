/*
 * Runs when the device is found lying flat during enrollment: the flat detector is unregistered
 * and a failed enrollment result with code 32 is posted.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class TableDetectedTask implements Runnable {
    final EnrollmentThread owner;
    TableDetectedTask(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(EnrollmentThread.logTag,
                    "ERROR: On table during enrollment");
        }
        owner.tableMonitor.unregister();
        owner.postEnrollmentResult(false, 32);
    }
}
