/*
 * Shuts the controller down by stopping recognition, removing every pending work-handler callback
 * and message, and then quitting the controller's thread.
 */
package com.motorola.audiomonitor;

class ShutdownTask implements Runnable {
    final RecogController controller;
    ShutdownTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.stopRecognition();
        controller.workHandler.removeCallbacksAndMessages(null);
        controller.quit();
    }
}
