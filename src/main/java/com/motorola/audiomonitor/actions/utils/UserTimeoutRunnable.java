/*
 * Posted task that reports RESPONSE_TIMEOUT to its VoicePrompter through handleUserResponse.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class UserTimeoutRunnable implements Runnable {
    final VoicePrompter owner;

    UserTimeoutRunnable(VoicePrompter owner) { this.owner = owner; }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(VoicePrompter.TAG, "Timeout for user response");
        }
        owner.handleUserResponse(ResponseType.RESPONSE_TIMEOUT);
    }
}
