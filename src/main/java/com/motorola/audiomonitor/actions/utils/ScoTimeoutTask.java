/*
 * Handles a SCO connection that never came up: under the controller's lock it reports NOT_UNLOCKED
 * to the callback if one is set, then calls cleanUp in every case.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ScoTimeoutTask implements Runnable {

    /*package*/ final KeyguardActionController controller;

    /*package*/ ScoTimeoutTask(KeyguardActionController owner) {
        controller = owner;
    }

    @Override
    public void run() {
        synchronized (controller.lock) {
            if (null != controller.callback) {
                if (EulaManager.enabled) {
                    Log.d(KeyguardActionController.logTag, "SCO establishment timeout");
                }
                controller.callback.onResult(UnlockResult.NOT_UNLOCKED);
            }

            controller.cleanUp();
        }
    }

}
