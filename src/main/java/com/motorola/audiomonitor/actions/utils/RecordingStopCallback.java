/*
 * Stops the controller's audio session when recording stops, holding the controller's lock, the
 * same one AudioRequestListener and the SCO tasks use, so it cannot interleave with them.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.ControlListener;
import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Helper class that stops the audio session once recording has stopped.
 *
 */
class RecordingStopCallback implements ControlListener {

    /*package*/ final KeyguardActionController controller;

    /*package*/ RecordingStopCallback(KeyguardActionController owner) {
        controller = owner;
    }

    @Override
    public void onControl() {
        synchronized (controller.lock) {
            // A null session means there is nothing to stop, so the call does nothing.
            if (null != controller.audioSession) {
                if (EulaManager.enabled) {
                    Log.d(KeyguardActionController.logTag, "onRecordingStopped");
                }
                controller.audioSession.stop();
            }
        }
    }
}
