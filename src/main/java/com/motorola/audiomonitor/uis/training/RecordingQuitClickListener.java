/*
 * Closes the training activity when cancel is tapped.
 */
package com.motorola.audiomonitor.uis.training;

import android.view.View;

/**
 * "Cancel" leaves the training; onDestroy stops it.
 */
class RecordingQuitClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingQuitClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only finishes; no stage or error state is touched here.
        this.activity.finish();
    }
}
