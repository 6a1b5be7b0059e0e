/*
 * Carries an output route change onto the worker thread, where updateAudioRoute attaches or
 * detaches the audio session listener.
 */
package com.motorola.audiomonitor;

class OutputChangeTask implements Runnable {
    final RecogController controller;
    final boolean enabled;

    OutputChangeTask(RecogController controller, boolean enabled) {
        this.controller = controller;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        controller.updateAudioRoute(enabled);
    }
}
