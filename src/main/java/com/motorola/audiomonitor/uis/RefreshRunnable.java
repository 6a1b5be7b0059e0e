package com.motorola.audiomonitor.uis;

/**
 * After the last failed PIN the prompt ends as declined; the user unlocks by hand.
 */
class RefreshRunnable implements Runnable {
    final PinUnlockController controller;

    RefreshRunnable(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.onUserAction(false);
    }
}
