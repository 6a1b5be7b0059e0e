/*
 * Links speech events to a VoicePrompter's prompt state under its promptLock. A start sets state
 * to 2 and reports RESPONSE_ABORT_WAIT, unless state is 1. A done or error resets state 2 to 0 and
 * wakes one thread waiting on promptLock.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class AbortWaitCallback implements SpeechEventListener {
    final VoicePrompter owner;

    AbortWaitCallback(VoicePrompter owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        abortWait();
    }

    @Override
    public void onDone() {
        abortWaitDone();
    }

    @Override
    public void onError() {
        abortWaitDone();
    }

    /**
     * Does nothing when state is already 1. Otherwise the state change and finishPrompt both
     * happen while promptLock is held, so another holder of the lock never sees state 2 before the
     * response is reported.
     */
    private void abortWait() {
        if (EulaManager.enabled) {
            Log.d(VoicePrompter.TAG, "Abort wait");
        }
        synchronized (owner.promptLock) {
            if (owner.state != 1) {
                owner.state = 2;

                // Report the abort-wait response to the owner
                owner.finishPrompt(ResponseType.RESPONSE_ABORT_WAIT);
            }
        }
    }

    /**
     * Acts only on state 2, which abortWait sets, so a done or error without a preceding start
     * leaves state unchanged. notify wakes a single waiter.
     */
    private void abortWaitDone() {
        if (EulaManager.enabled) {
            Log.d(VoicePrompter.TAG, "Abort wait done");
        }
        synchronized (owner.promptLock) {
            if (owner.state == 2) {
                owner.state = 0;

                // Wake up the thread waiting on promptLock
                owner.promptLock.notify();
            }
        }
    }
}
