/*
 * Marks the adapter paused and reports state 3 to the callback. It acts only when a callback
 * exists, the adapter is not yet paused and no deadline is active.
 */
package com.motorola.audiomonitor.uis;

class PromptTimeoutTask implements Runnable {
    final SpeakNowAdapter controller;

    PromptTimeoutTask(SpeakNowAdapter speakNowAdapter) {
        this.controller = speakNowAdapter;
    }

    @Override
    public void run() {
        if (this.controller.callback != null && !this.controller.paused && !this.controller.isDeadlineActive()) {
            // Setting paused first makes later runs no-ops until something clears paused.
            this.controller.paused = true;
            this.controller.callback.onStateChanged(3);
        }
    }
}
