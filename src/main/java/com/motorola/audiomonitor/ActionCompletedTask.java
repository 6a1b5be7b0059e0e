/*
 * Worker-thread step that requests PHRASE_DETECT after an action finishes; from ACTION_PROGRESS
 * this ends the session as recognized.
 */
package com.motorola.audiomonitor;

class ActionCompletedTask implements Runnable {
    final ActionCompletedListener listener;

    ActionCompletedTask(ActionCompletedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.setState(RecogState.PHRASE_DETECT);
    }
}
