package com.motorola.audiomonitor.uis.training;

import android.view.View;

/**
 * "Try again" on the phrase strength screen starts over with another phrase.
 */
class RecordingResetClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingResetClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.restoreAfterInterruption();
        this.activity.setStage(0);
    }
}
