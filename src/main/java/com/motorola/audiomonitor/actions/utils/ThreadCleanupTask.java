/*
 * Shuts down a PromptTimerThread: the null token removes every pending callback and message from
 * its handler, then the thread quits, so queued work does not run afterwards.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ThreadCleanupTask implements Runnable {

    /*package*/ final PromptTimerThread owner;

    /*package*/ ThreadCleanupTask(PromptTimerThread par_owner) {
        owner = par_owner;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(PromptTimerThread.TAG, "cleanUp");
        }

        owner.handler.removeCallbacksAndMessages(null);
        owner.quit();
    }

}
