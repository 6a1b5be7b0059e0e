/*
 * A newly connected wired headset during enrollment unregisters the headset monitor and posts a
 * failed result with code 25, the same code checkEnrollmentConditions returns for a wired headset.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.HeadsetListener;

class HeadsetStateListener implements HeadsetListener {
    final EnrollmentThread owner;
    HeadsetStateListener(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void onHeadsetChanged(String device,
            boolean isConnected, boolean isWired) {
        // Wireless headsets and disconnections are ignored here.
        if (isConnected && isWired) {
            if (EulaManager.enabled) {
                Log.d(EnrollmentThread.logTag,
                        "ERROR: Wired headset during enrollment");
            }
            owner.headsetMonitor.unregister();
            // post error
            owner.postEnrollmentResult(false,
                    25);
        }
    }
}
