/*
 * On each layout of the mic view, stores the current shadow and reactive ring params on the
 * activity, and when the frame's height has changed, sizes both rings to the icon height plus 5.
 */
package com.motorola.audiomonitor.uis.training;

import android.view.View;

/**
 * Hands the ring layout params to RecordingAnimationListener and resizes both rings to just
 * around the mic whenever the mic frame changes height.
 */
class RecordingLayoutChangeListener implements View.OnLayoutChangeListener {
    final TrainingTriggerRecordingActivity activity;
    /**
     * Starts at 0, so the first layout with a nonzero height always resizes the rings.
     */
    private int frameHeight;

    RecordingLayoutChangeListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = activity.micFrame.getMeasuredHeight();
        // Fetched on every call so the animation listener always edits the views' current params
        // objects.
        activity.savedLayoutParams = activity.micShadow.getLayoutParams();
        activity.defaultLayoutParams = activity.micReactive.getLayoutParams();
        if (height != frameHeight) {
            frameHeight = height;
            // For an icon 100 high both rings become 105 square.
            int size = activity.voiceIcon.getMeasuredHeight() + 5;
            // The params are changed in place and the views invalidated; setLayoutParams is not
            // called.
            activity.savedLayoutParams.height = activity.savedLayoutParams.width = size;
            activity.defaultLayoutParams.height = activity.defaultLayoutParams.width = size;
            activity.micShadow.invalidate();
            activity.micReactive.invalidate();
        }
    }
}
