/*
 * Wraps the captured voice command in a new CommandResult and delivers it to the adapter's
 * callback. Delivery is skipped when no callback is attached.
 */
package com.motorola.audiomonitor.uis;

import app.voice.actions.CommandResult;
import app.voice.actions.VoiceCommand;

class ResultDeliveryTask implements Runnable {
    final SpeakNowAdapter controller;
    final VoiceCommand listener;

    ResultDeliveryTask(SpeakNowAdapter speakNowAdapter, VoiceCommand voiceCommand) {
        this.controller = speakNowAdapter;
        this.listener = voiceCommand;
    }

    @Override
    public void run() {
        if (this.controller.callback != null) {
            this.controller.callback.onResult(new CommandResult(this.listener));
        }
    }
}
