/*
 * Creates the activity's VoicePrompter on its worker handler with an AudioRequestHandler, then an
 * AudioRecorder as the audio monitor service. If creating the prompter throws, it sets the debug
 * flag, logs and returns, so audioMonitorService is not assigned.
 */
package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.AudioRecorder;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.talktome.TalkToMeDebugFlags;

class VoconInitTask implements Runnable {
    final TTMBaseActivity activity;

    VoconInitTask(TTMBaseActivity tTMBaseActivity) {
        this.activity = tTMBaseActivity;
    }

    @Override
    public void run() {
        try {
            this.activity.promptController = new VoicePrompter(this.activity, this.activity.workerHandler, new AudioRequestHandler(this.activity));
        } catch (Exception e) {
            TalkToMeDebugFlags.debugEnabled = true;
            Log.e(TTMBaseActivity.logTag, "Vocon Init failed, TTM flow abandoned " + e.getMessage());
            return;
        }
        // Created only after the prompter succeeds; AudioRequestHandler checks this field for null
        // before using it.
        this.activity.audioMonitorService = new AudioRecorder(false);
    }
}
