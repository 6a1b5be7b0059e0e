package com.motorola.audiomonitor.uis;

/**
 * Shows the listening UI once the recognizer has been asked to listen.
 */
class StartListeningRunnable implements Runnable {
    final AOVVineActivity activity;

    StartListeningRunnable(AOVVineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setMicVisible(true);
    }
}
