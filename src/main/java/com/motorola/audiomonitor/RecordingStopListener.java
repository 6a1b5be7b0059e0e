/*
 * Control listener registered on each recognizer module; when recording stops it asks the
 * controller to post a restart one second later on the worker handler.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class RecordingStopListener implements ControlListener {
    final RecogController controller;

    RecordingStopListener(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void onControl() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "onRecordingStopped");
        }

        controller.restartAfterDelay();
    }
}
