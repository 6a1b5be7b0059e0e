/*
 * Sends a speech level to the plugin host, rounded to an int, with zeros for the other two values,
 * then lets the controller handle the end of speech.
 */
package com.motorola.audiomonitor;

class LevelUpdateTask implements Runnable {
    final RecogController controller;
    final float level;
    LevelUpdateTask(RecogController controller, float level) {
        this.controller = controller;
        this.level = level;
    }

    @Override
    public void run() {
        if (controller.pluginHost != null) {
            // A level of 2.6 is sent as 3.
            controller.pluginHost.sendSpeechDetectionResult(0.0F, Math.round(level), 0.0F);
        }
        controller.handleSpeechEnd(level);
    }
}
