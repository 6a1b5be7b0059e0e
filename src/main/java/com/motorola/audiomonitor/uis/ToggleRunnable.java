package com.motorola.audiomonitor.uis;

/**
 * Starts listening for the PIN once the entry or retry tone has played.
 */
class ToggleRunnable implements Runnable {
    final PinUnlockController controller;
    final boolean initial;

    ToggleRunnable(PinUnlockController controller, boolean initial) {
        this.controller = controller;
        this.initial = initial;
    }

    @Override
    public void run() {
        controller.startSpotting(initial);
    }
}
