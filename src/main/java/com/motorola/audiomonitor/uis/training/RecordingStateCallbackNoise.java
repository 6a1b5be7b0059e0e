package com.motorola.audiomonitor.uis.training;

import com.motorola.audiomonitor.utils.NoiseListener;

/**
 * Keeps the noise meter current while it is on screen (stage 14).
 */
class RecordingStateCallbackNoise implements NoiseListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingStateCallbackNoise(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoiseLevel(int strength, int offset) {
        if (this.activity.stage == 14) {
            this.activity.showNoiseMeter(strength, offset, true);
        }
    }
}
