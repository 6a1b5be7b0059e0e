/*
 * Progress callback for the incoming call prompt. When playback reports value equal to max and the
 * prompt state index is 0, it plays the prompt tone. It then posts the answer/ignore overlay to
 * the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.utils.EulaManager;

class PromptToneCallback implements ProgressCallback {
    final TTMIncomingCallActivity activity;

    PromptToneCallback(TTMIncomingCallActivity tTMIncomingCallActivity) {
        this.activity = tTMIncomingCallActivity;
    }

    @Override
    public void onProgress(int value, int max) {
        // Any other report only logs, and only when EulaManager.enabled is set. That covers
        // partial progress such as 40 of 100, and also completion at a nonzero index.
        if (value != max || this.activity.promptState.getIndex() != 0) {
            if (EulaManager.enabled) {
                Log.d(TTMIncomingCallActivity.TAG, "prompt tone required only for PROMPT_INCOMING_CALL");
            }
        } else {
            TonePlayer.getInstance().play(R.string.tone_prompt);
            this.activity.runOnUiThread(new PromptShowTask(this));
        }
    }
}
