package com.motorola.audiomonitor.uis;

/**
 * Tapping "cancel" on the unlock overlay declines the prompt.
 */
class CancelClickRunnable implements Runnable {
    final PinUnlockController controller;

    CancelClickRunnable(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.onUserAction(false);
    }
}
