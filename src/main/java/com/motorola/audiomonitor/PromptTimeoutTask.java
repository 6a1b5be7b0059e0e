/*
 * On a prompt timeout the recognition controller is reset to PHRASE_DETECT.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class PromptTimeoutTask implements Runnable {
    final ActionStateListener owner;
    PromptTimeoutTask(ActionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "prompt onTimeout");
        }
        // Unlike the prompt start and done tasks, no current state is checked, so the reset
        // applies from any state.
        owner.controller.setState(RecogState.PHRASE_DETECT);
    }
}
