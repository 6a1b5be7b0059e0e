package com.motorola.audiomonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Ends a wired-headset trigger when the headset is pulled out. The sticky state delivered on
 * registration is not an unplug and is ignored.
 */
class HeadsetPlugReceiver extends BroadcastReceiver {
    final HeadsetVoiceTrigger owner;

    HeadsetPlugReceiver(HeadsetVoiceTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        int state = intent.getIntExtra("state", -1);
        if (EulaManager.enabled) {
            Log.d(HeadsetVoiceTrigger.TAG, "HEADSET_PLUG state=" + state);
        }
        if (state == 0) {
            owner.triggerNow();
        }
    }
}
