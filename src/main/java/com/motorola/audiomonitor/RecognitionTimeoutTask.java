/*
 * Ends a session that ran out of time: fired by the controller's DelayedRunner after speech
 * detection started, it requests PHRASE_DETECT and counts an abort.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.utils.EulaManager;

import report.Stats;

class RecognitionTimeoutTask implements Runnable {
    final RecogController controller;

    RecognitionTimeoutTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "handler timeout");
        }

        // With headsetAovEnabled and a Bluetooth source present, the no-input tone and command 1 are
        // sent first.
        if (controller.bluetoothTrigger != null && AppConfig.headsetAovEnabled) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            controller.bluetoothTrigger.sendCommand((byte) 1);
        }

        // From SPEECH_DETECT this calls finishRecognition(false), which plays the no-input tone
        // again; in other states the request has no effect but the abort is still counted.
        controller.setState(RecogState.PHRASE_DETECT);
        Stats.increment(controller.appContext, "num_aborts");
    }
}
