/*
 * Passes the delay captured at construction to the adapter's setDeadline when run, with no check
 * on the callback.
 */
package com.motorola.audiomonitor.uis;

class TimeoutTask implements Runnable {
    final SpeakNowAdapter controller;
    final long delay;

    TimeoutTask(SpeakNowAdapter controller, long delay) {
        this.controller = controller;
        this.delay = delay;
    }

    @Override
    public void run() {
        this.controller.setDeadline(this.delay);
    }
}
