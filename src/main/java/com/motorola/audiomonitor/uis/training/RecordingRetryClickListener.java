package com.motorola.audiomonitor.uis.training;

import android.view.View;

/**
 * "Use this one" on the phrase strength screen keeps the first take and goes on to the next.
 */
class RecordingRetryClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingRetryClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.restoreAfterInterruption();
        this.activity.advanceEnrollment();
    }
}
