/*
 * Turns the prompt view's yes/no result into POSITIVE or NEGATIVE and passes it to the prompter,
 * which stores it and wakes the thread waiting in prompt().
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class UserResponseListener implements StateCallback {

    final VoicePrompter prompter;

    UserResponseListener(VoicePrompter prompter) {
        this.prompter = prompter;
    }

    @Override
    public void onResult(boolean accepted) {
        if (EulaManager.enabled) Log.d(VoicePrompter.TAG, "onUserResponse response=" + accepted);
        prompter.handleUserResponse(accepted ? ResponseType.RESPONSE_POSITIVE
                : ResponseType.RESPONSE_NEGATIVE);
    }
}
