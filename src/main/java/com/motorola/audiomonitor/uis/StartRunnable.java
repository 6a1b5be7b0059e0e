/*
 * Tears down the unlock overlay that ShowRunnable put up: the pending spotting timeout, the
 * overlay view, the screen receiver and, with voice PIN, the helper binding and spotting.
 */
package com.motorola.audiomonitor.uis;

/**
 * Hides the unlock overlay and stops listening for the PIN.
 */
class StartRunnable implements Runnable {
    final PinUnlockController controller;

    StartRunnable(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The enabled flag makes a repeat run a no-op, so the view is not removed and the service
        // not unbound twice.
        if (!controller.enabled) {
            return;
        }
        controller.enabled = false;
        controller.handler.removeCallbacks(controller.spottingTimeout);
        controller.windowManager.removeView(controller.view);
        controller.unregisterScreenReceiver();
        if (controller.callback.enableVoicePin) {
            // Unbinding and clearing helperService happen together under the serviceConnection
            // lock.
            synchronized (controller.serviceConnection) {
                controller.context.unbindService(controller.serviceConnection);
                controller.helperService = null;
            }
            controller.stopSpotting();
        }
    }
}
