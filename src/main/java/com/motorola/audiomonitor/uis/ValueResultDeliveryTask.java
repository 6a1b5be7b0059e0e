/*
 * Delivers a CommandResult built from the voice command and a captured value to the adapter's
 * callback. Delivery is skipped when the callback or the value is null, so a null value sends
 * nothing.
 */
package com.motorola.audiomonitor.uis;

import app.voice.actions.CommandResult;
import app.voice.actions.VoiceCommand;

class ValueResultDeliveryTask implements Runnable {
    final SpeakNowAdapter controller;
    final VoiceCommand listener;
    final Object value;

    /**
     * The constructor takes the value before the command, while CommandResult receives the command
     * first.
     */
    ValueResultDeliveryTask(SpeakNowAdapter speakNowAdapter, Object obj, VoiceCommand voiceCommand) {
        this.controller = speakNowAdapter;
        this.value = obj;
        this.listener = voiceCommand;
    }

    @Override
    public void run() {
        if (this.controller.callback != null && this.value != null) {
            this.controller.callback.onResult(new CommandResult(this.listener, this.value));
        }
    }
}
