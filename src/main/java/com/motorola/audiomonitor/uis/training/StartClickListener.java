/*
 * Click handler that only opens the activity's improve-tips dialog; it keeps the activity
 * reference and no other state.
 */
package com.motorola.audiomonitor.uis.training;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    StartClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.showImproveTipsDialog();
    }
}
