/*
 * Reacts to wired headset changes during training: a connection reports error 25, and an unplug
 * returns the user to stage 7 only when that error is showing.
 */
package com.motorola.audiomonitor.uis.training;

import com.motorola.audiomonitor.utils.HeadsetListener;

/**
 * A wired headset stops the training (error 25); unplugging it lets the user go on.
 */
class RecordingStateCallback implements HeadsetListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingStateCallback(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHeadsetChanged(String name, boolean connected, boolean hasMic) {
        // Any connected headset counts, with or without a mic.
        if (connected) {
            this.activity.lastError = 25;
            this.activity.handleError(25);
        } else if (this.activity.stage == 15 && this.activity.lastError == 25) {
            this.activity.lastError = 0;
            this.activity.setStage(7);
        }
    }
}
