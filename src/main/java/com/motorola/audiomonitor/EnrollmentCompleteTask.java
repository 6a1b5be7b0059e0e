/*
 * Opens a listening window for the recognition controller: it schedules the timeout timer, shows
 * the listening UI and records a beginning-of-speech metric.
 */
package com.motorola.audiomonitor;

import com.motorola.audiomonitor.utils.MetricsUploader;

class EnrollmentCompleteTask implements Runnable {
    final RecogController controller;
    EnrollmentCompleteTask(RecogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.timeoutTimer.schedule(AppConfig.shortTimeoutMs);

        // The UI controller may be null, in which case only the display step is skipped.
        if (controller.uiController != null) {
            controller.uiController.showListening();
        }

        MetricsUploader.getInstance().recordBeginningOfSpeech();
    }
}
