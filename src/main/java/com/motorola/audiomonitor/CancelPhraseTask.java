/*
 * Handles a source withdrawing its phrase spot on the worker thread by returning the controller to
 * PHRASE_DETECT, but only for the source that owns the session or for the wired headset source.
 */
package com.motorola.audiomonitor;

import com.motorola.audiomonitor.actions.utils.TonePlayer;

class CancelPhraseTask implements Runnable {
    final RecogController controller;
    final RecordingLifecycle trigger;

    CancelPhraseTask(RecogController  controller, RecordingLifecycle trigger) {
        this.controller = controller;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        // A cancel from any other source is ignored, so a stale source cannot end a session it
        // does not own.
        if (controller.currentTrigger == trigger  || trigger == controller.wiredTrigger) {
            // For the Bluetooth source with headsetAovEnabled, the error tone plays and command 2
            // goes to the headset before the state change.
            if (controller.bluetoothTrigger != null
                    && trigger == controller.bluetoothTrigger
                    && AppConfig.headsetAovEnabled) {
                TonePlayer.getInstance().play(R.string.tone_error);
                controller.bluetoothTrigger.sendCommand((byte) 2);
            }

            controller.setState(RecogState.PHRASE_DETECT);
        }
    }
}
