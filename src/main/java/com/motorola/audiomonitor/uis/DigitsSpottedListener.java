/*
 * Receives each recognizer result and posts a DigitsSpottedRunnable with the result string to the
 * controller's handler; the two int arguments are ignored.
 */
package com.motorola.audiomonitor.uis;

class DigitsSpottedListener implements audio.recognition.ResultCallback {
    final PinUnlockController controller;

    DigitsSpottedListener(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(String key, int a, int b) {
        controller.handler.post(new DigitsSpottedRunnable(this, key));
    }
}
