/*
 * Sets the adapter's deadline to Long.MAX_VALUE even when no callback is attached, then reports
 * state 5 to the callback if one exists.
 */
package com.motorola.audiomonitor.uis;

class TimeoutResetTask implements Runnable {
    final SpeakNowAdapter controller;

    TimeoutResetTask(SpeakNowAdapter speakNowAdapter) {
        this.controller = speakNowAdapter;
    }

    @Override
    public void run() {
        this.controller.setDeadline(Long.MAX_VALUE);
        if (this.controller.callback != null) {
            this.controller.callback.onStateChanged(5);
        }
    }
}
