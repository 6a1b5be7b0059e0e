/*
 * Starts another enrollment take or, once three have been counted, asks the enroll manager to
 * verify the enrollment.
 */
package com.motorola.audiomonitor.uis.training;

class RecordingStepRunnable implements Runnable {
    final TrainingTriggerRecordingActivity activity;

    RecordingStepRunnable(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // An enrollCount of 0, 1 or 2 starts another take; 3 or more switches to verification.
        if (this.activity.enrollCount < 3) {
            this.activity.enrollManager.startEnrollment();
        } else {
            this.activity.enrollManager.verifyEnrollment();
        }
    }
}
