/*
 * Moves the recognition controller from PROMPT_PROGRESS back to SPEECH_DETECT when a prompt
 * finishes.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class PromptDoneTask implements Runnable {
    final ActionStateListener owner;
    PromptDoneTask(ActionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "prompt onDone");
        }
        // Any other state, such as PHRASE_DETECT after a timeout, is left unchanged.
        if (owner.controller.state == RecogState.PROMPT_PROGRESS) {
            owner.controller.setState(RecogState.SPEECH_DETECT);
        }
    }
}
