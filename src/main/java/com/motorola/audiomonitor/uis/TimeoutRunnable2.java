package com.motorola.audiomonitor.uis;

/**
 * Nothing usable was said within 20 s of spotting: the prompt ends as declined.
 */
class TimeoutRunnable2 implements Runnable {
    final PinUnlockController controller;

    TimeoutRunnable2(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.onUserAction(false);
    }
}
