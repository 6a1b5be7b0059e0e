package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class CallStateTask implements Runnable {
    final CallStateListener owner;
    CallStateTask(CallStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecogController.logTag, "onCallStateChanged state="
                            + owner.controller.state);
        }
        // Any ringing call resets recognition to PHRASE_DETECT, whatever state was logged above.
        owner.controller.setState(RecogState.PHRASE_DETECT);
    }
}
