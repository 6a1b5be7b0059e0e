package com.motorola.audiomonitor.uis.training;

/**
 * Nothing was heard within 10 s of the verification take: it ends as a verify timeout.
 */
class VerificationTimeoutTask implements Runnable {
    final TrainingTriggerRecordingActivity activity;

    VerificationTimeoutTask(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handleEnrollmentEvent(11, 0);
    }
}
