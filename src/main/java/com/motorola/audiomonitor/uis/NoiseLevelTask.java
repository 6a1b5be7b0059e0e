package com.motorola.audiomonitor.uis;

/**
 * Passes the speech detector's level (the live-test stage colour) to the attached screen.
 */
class NoiseLevelTask implements Runnable {
    final SpeakNowAdapter controller;
    final int level;

    NoiseLevelTask(SpeakNowAdapter speakNowAdapter, int level) {
        this.controller = speakNowAdapter;
        this.level = level;
    }

    @Override
    public void run() {
        if (this.controller.callback != null) {
            this.controller.callback.onTimeout(this.level);
        }
    }
}
