/*
 * Phone state listener for the incoming call screen. Any call state other than 1,
 * TelephonyManager.CALL_STATE_RINGING, shuts the activity down.
 */
package com.motorola.audiomonitor.uis;

import android.telephony.PhoneStateListener;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class IncomingCallStateListener extends PhoneStateListener {
    final TTMIncomingCallActivity activity;

    IncomingCallStateListener(TTMIncomingCallActivity tTMIncomingCallActivity) {
        this.activity = tTMIncomingCallActivity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (EulaManager.enabled) {
            Log.d(TTMIncomingCallActivity.TAG, "onCallStateChanged, state: " + state);
        }
        // Both answering (OFFHOOK) and ending the call (IDLE) leave the ringing state, so either
        // one triggers shutdown.
        if (state != 1) {
            this.activity.shutdown();
        }
    }
}
