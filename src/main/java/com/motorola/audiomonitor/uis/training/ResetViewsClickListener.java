/*
 * Click handler that returns the recording screen to its initial look: the icon row is hidden with
 * each icon reset to the check drawable, the illustration, progress bar and retry button are
 * hidden, the mic frame is shown, and the stage goes back to 0.
 */
package com.motorola.audiomonitor.uis.training;

import android.view.View;

import com.motorola.audiomonitor.R;

class ResetViewsClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    ResetViewsClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.iconsLayout.setVisibility(View.INVISIBLE);
        // The loop is fixed at three, so recordingIcons must hold at least three views.
        for (int i = 0; i < 3; i++) {
            this.activity.recordingIcons[i].setImageResource(R.drawable.ic_circle_check);
        }
        this.activity.illustrationView.setVisibility(View.GONE);
        this.activity.progressBar.setVisibility(View.INVISIBLE);
        this.activity.micFrame.setVisibility(View.VISIBLE);
        this.activity.retryButton.setVisibility(View.GONE);
        this.activity.setStage(0);
    }
}
