/*
 * Calls the controller's startRecognition when run, so a start can be posted to a handler.
 */
package com.motorola.audiomonitor;

class RecognizerStartTask implements Runnable {
    final RecogController controller;
    RecognizerStartTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.startRecognition();
    }
}
