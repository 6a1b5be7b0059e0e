/*
 * Moves the recognition controller from SPEECH_DETECT to PROMPT_PROGRESS when a prompt starts
 * playing.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class PromptStartTask implements Runnable {
    final ActionStateListener owner;
    PromptStartTask(ActionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "prompt onStart");
        }
        // A prompt starting in any other state, such as ACTION_PROGRESS, leaves the state
        // unchanged.
        if (owner.controller.state == RecogState.SPEECH_DETECT) {
            owner.controller.setState(RecogState.PROMPT_PROGRESS);
        }
    }
}
