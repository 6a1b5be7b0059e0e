/*
 * Posted to the activity's handler by RecordingLevelListener when the service state becomes 1, it
 * starts training with the activity's current training phrase and shows a training notification
 * for that phrase.
 */
package com.motorola.audiomonitor.uis.training;

import com.motorola.audiomonitor.utils.AovUtils;

class ApplyThresholdRunnable implements Runnable {
    final RecordingLevelListener outer;

    ApplyThresholdRunnable(RecordingLevelListener outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Training starts before the notification for the same phrase.
        this.outer.activity.enrollManager.startTraining(this.outer.activity.trainingPhrase);
        AovUtils.showTrainingNotification(this.outer.activity.activityContext, this.outer.activity.trainingPhrase);
    }
}
