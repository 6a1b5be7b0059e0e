/*
 * Tracks speech progress: every update cancels the pending hide, then either ends the speech stage
 * or re-arms a 20 second hide, and is forwarded to the caller's callback.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class SpeakDoneListener implements ProgressCallback {

    final VoicePrompter prompter;

    SpeakDoneListener(VoicePrompter prompter) {
        this.prompter = prompter;
    }

    @Override
    public void onProgress(int active, int done) {
        if (EulaManager.enabled) Log.d(VoicePrompter.TAG, "speak onDone " + done + " of " + active);
        prompter.handler.removeCallbacks(prompter.hideRunnable);
        // With 3 phrases queued, (3, 1) re-arms the hide for non-zero categories and (3, 3) calls
        // onSpeakFinished.
        if (active == done) {
            prompter.onSpeakFinished();
        } else {
            if (prompter.promptType.category != 0) {
                prompter.handler.postDelayed(prompter.hideRunnable,
                        20000L);
            }
        }
        if (prompter.speakCallback != null) {
            prompter.speakCallback.onProgress(active, done);
        }
    }
}
