/*
 * Ends the TTM flow when the call state becomes 1, TelephonyManager.CALL_STATE_RINGING, so an
 * incoming call stops it; all other states are ignored.
 */
package com.motorola.audiomonitor.uis;

import android.telephony.PhoneStateListener;

class TtmPhoneStateListener extends PhoneStateListener {
    final TTMActivity activity;

    TtmPhoneStateListener(TTMActivity tTMActivity) {
        this.activity = tTMActivity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == 1) {
            this.activity.finishFlow();
        }
    }
}
