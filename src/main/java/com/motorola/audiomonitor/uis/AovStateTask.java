/*
 * Passes the captured state to the adapter's callback through updateState, only when no deadline
 * is active and a callback is attached.
 */
package com.motorola.audiomonitor.uis;

class AovStateTask implements Runnable {
    final SpeakNowAdapter controller;
    final int state;

    AovStateTask(SpeakNowAdapter speakNowAdapter, int i) {
        this.controller = speakNowAdapter;
        this.state = i;
    }

    @Override
    public void run() {
        // The class is compared with equals, not instanceof, so a subclass of AOVActivity is
        // skipped.
        if (!this.controller.isDeadlineActive() && this.controller.callback != null && this.controller.callback.getClass().equals(AOVActivity.class)) {
            ((AOVActivity) this.controller.callback).updateState(this.state);
        }
    }
}
