package com.motorola.audiomonitor.uis.training;

import android.view.View;

import com.motorola.audiomonitor.R;

/**
 * Returns the recording screen to stage 0.
 */
class ResetViewsClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    ResetViewsClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Visibility values: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
        this.activity.iconsLayout.setVisibility(4);
        // Assumes recordingIcons holds at least three views, one per take.
        for (int i = 0; i < 3; i++) {
            this.activity.recordingIcons[i].setImageResource(R.drawable.ic_circle_check);
        }
        this.activity.illustrationView.setVisibility(8);
        this.activity.progressBar.setVisibility(4);
        this.activity.micFrame.setVisibility(0);
        this.activity.retryButton.setVisibility(8);
        this.activity.setStage(0);
    }
}
