/*
 * Reports a user action (true) to the controller; the controller keeps one instance as its
 * timeoutTask.
 */
package com.motorola.audiomonitor.uis;

class UserActionRunnable implements Runnable {
    final PinUnlockController controller;

    UserActionRunnable(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.onUserAction(true);
    }
}
