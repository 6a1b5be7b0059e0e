/*
 * Bridges prompt speech events to the controller by posting one task per event to the worker
 * handler, so prompt handling is serialized with the other state changes.
 */
package com.motorola.audiomonitor;

import com.motorola.audiomonitor.actions.utils.SpeechEventListener;

class ActionStateListener implements SpeechEventListener {
    final RecogController controller;

    ActionStateListener(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart() {
        controller.workHandler.post(new PromptStartTask(this));
    }

    @Override
    public void onDone() {
        controller.workHandler.post(new PromptDoneTask(this));
    }

    @Override
    public void onError() {
        // An error is reported through the same task type the controller uses for a prompt
        // timeout.
        controller.workHandler.post(new PromptTimeoutTask(this));
    }
}
