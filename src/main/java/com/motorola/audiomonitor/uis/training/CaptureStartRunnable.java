/*
 * Speaks a message through a new SpeechPlayer when isTalkbackActive reports true, and runs
 * finishedAction once the player reports two equal progress values; otherwise finishedAction runs
 * at once. The player is kept in the activity's speechPlayer field, which
 * CaptureCompletionRunnable clears after the follow-up.
 */
package com.motorola.audiomonitor.uis.training;

import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.SpeechPlayer;

class CaptureStartRunnable implements Runnable {
    final TrainingTriggerRecordingActivity activity;
    final Runnable finishedAction;
    final String message;

    CaptureStartRunnable(TrainingTriggerRecordingActivity activity, Runnable finishedAction, String message) {
        this.activity = activity;
        this.finishedAction = finishedAction;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public void run() {
        // With TalkBack off nothing is spoken, and a null finishedAction makes the call a no-op.
        if (!AudioCallMonitor.isTalkbackActive()) {
            if (this.finishedAction != null) {
                this.finishedAction.run();
                return;
            }
            return;
        }
        // A leftover player is cleaned up and dropped first, so the field holds only one player at
        // a time.
        if (this.activity.speechPlayer != null) {
            this.activity.speechPlayer.cleanUp();
            this.activity.speechPlayer = null;
        }
        this.activity.speechPlayer = new SpeechPlayer(this.activity);
        // The callback is set before speak so the player's progress reports reach
        // CaptureResultForwarder.
        this.activity.speechPlayer.setProgressCallback(new CaptureResultForwarder(this));
        this.activity.speechPlayer.speak(this.message);
    }
}
