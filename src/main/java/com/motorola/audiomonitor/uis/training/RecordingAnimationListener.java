/*
 * Runs on every frame of a TimeAnimator, turning the latest peak into ring sizes around the voice
 * icon. It writes the sizes into the layout params that RecordingLayoutChangeListener stored on
 * the activity, then decays the levels.
 */
package com.motorola.audiomonitor.uis.training;

import android.animation.TimeAnimator;

/**
 * Pulses the shadow and the reactive ring around the mic with the recording level (peakLevel,
 * the peak the service reported), as AOVMicFragment's PulseAnimationListener does.
 */
class RecordingAnimationListener implements TimeAnimator.TimeListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingAnimationListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // Steps are scanned in order and the first that matches wins; that step sets both levels.
        for (int index = 0; index < TrainingTriggerRecordingActivity.noiseLevelSteps.length; index++) {
            // A level only rises here, when the peak passes that step's noise threshold and the
            // step's volume beats the current shadow level; otherwise the rings keep decaying.
            if (activity.peakLevel > TrainingTriggerRecordingActivity.noiseLevelSteps[index]
                    && activity.maxMeterLevel < TrainingTriggerRecordingActivity.volumeSteps[index]) {
                activity.maxMeterLevel = TrainingTriggerRecordingActivity.volumeSteps[index];
                activity.minMeterLevel = TrainingTriggerRecordingActivity.strengthScoreSteps[index];
                break;
            }
        }

        // Ring sizes are the icon height plus the levels: with height 100, maxMeterLevel 20 and
        // minMeterLevel 12, the shadow is 120 and the reactive ring 112; with no new peak the next
        // frame gives 119 and 109.
        int iconSize = activity.voiceIcon.getMeasuredHeight();
        int sizeReactive = iconSize + activity.minMeterLevel;
        int sizeShadow = iconSize + activity.maxMeterLevel;
        // The params are null until the first layout change; setLayoutParams is skipped when the
        // size is unchanged, avoiding a relayout every frame.
        if (activity.defaultLayoutParams != null && activity.defaultLayoutParams.height != sizeReactive) {
            activity.defaultLayoutParams.height = sizeReactive;
            activity.defaultLayoutParams.width = sizeReactive;
            activity.micReactive.setLayoutParams(activity.defaultLayoutParams);
        }
        if (activity.savedLayoutParams != null && activity.savedLayoutParams.height != sizeShadow) {
            activity.savedLayoutParams.height = sizeShadow;
            activity.savedLayoutParams.width = sizeShadow;
            activity.micShadow.setLayoutParams(activity.savedLayoutParams);
        }
        // The rings shrink frame by frame, the reactive one faster.
        activity.maxMeterLevel = Math.max(0, activity.maxMeterLevel - 1);
        activity.minMeterLevel = Math.max(0, activity.minMeterLevel - 3);
        // Cleared each frame, so a peak raises the rings once and the activity must report a fresh
        // one for them to rise again.
        activity.peakLevel = 0;
    }
}
