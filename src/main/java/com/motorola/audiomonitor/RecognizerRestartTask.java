/*
 * Restarts recognition for the controller in three ordered steps: the recognizer controller is
 * reset, the current recognition is stopped, and a new one is started, with nothing checked
 * between the steps.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class RecognizerRestartTask implements Runnable {
    final RecogController controller;
    RecognizerRestartTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "Restarting RecogController...");
        }
        controller.recognizerController.reset();
        controller.stopRecognition();
        controller.startRecognition();
    }
}
