/*
 * Reports the owner's current musicActive flag to its listener as onStart when true or onDone when
 * false, then stamps startTime and copies the flag into finished.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class SpeechCallbackTask implements Runnable {

    /*package*/ final PromptTimerThread owner;

    /*package*/ SpeechCallbackTask(PromptTimerThread par_owner) {
        owner = par_owner;
    }

    @Override
    public void run() {
        if (owner.musicActive) {
            if (EulaManager.enabled) {
                Log.d(PromptTimerThread.TAG, "onStart");
            }

            if (null != owner.listener) {
                owner.listener.onStart();
            }
        } else if (!owner.musicActive) {
            if (EulaManager.enabled) {
                Log.d(PromptTimerThread.TAG, "onDone");
            }

            if (null != owner.listener) {
                owner.listener.onDone();
            }
        }

        owner.startTime = System.currentTimeMillis();
        // ListenerAttachTask reads finished to send onStart to a listener attached after this
        // point.
        owner.finished = owner.musicActive;
    }
}
