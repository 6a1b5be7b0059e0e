/*
 * Control listener that doStart attaches to the enrollment detector; a control event only produces
 * a debug log, and only when EulaManager.enabled is set.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class RecordingStateListener implements ControlListener {
    final EnrollmentThread owner;
    RecordingStateListener(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void onControl() {
        if (EulaManager.enabled) {
            Log.d(EnrollmentThread.logTag, "onRecordingStopped");
        }
    }
}
