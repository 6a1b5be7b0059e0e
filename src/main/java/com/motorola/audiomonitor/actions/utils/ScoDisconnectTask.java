/*
 * Posted by ScoStateReceiver on the work handler when SCO audio leaves the connected state; it
 * stops the controller's audio session under the controller's lock, doing nothing if no session
 * exists.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ScoDisconnectTask implements Runnable {

    /*package*/ final ScoStateReceiver receiver;

    /*package*/ ScoDisconnectTask(ScoStateReceiver owner) {
        receiver = owner;
    }

    @Override
    public void run() {
        synchronized (receiver.controller.lock) {
            if (null != receiver.controller.audioSession) {
                if (EulaManager.enabled) {
                    Log.d(KeyguardActionController.logTag, "sco disconnected");
                }
                receiver.controller.audioSession.stop();
            }
        }
    }
}
