/*
 * Turns headset plug broadcasts into calls on its detector's listener, passing the name, state and
 * microphone extras of the intent.
 */
package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

class HeadsetPlugReceiver extends BroadcastReceiver {
	final HeadsetDetector detector;

    HeadsetPlugReceiver(HeadsetDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // Intents without a state extra are ignored; state and microphone default to 0, so a
            // missing microphone extra reads as false.
            if (intent.hasExtra("state")) {
                String name = intent.getStringExtra("name");
                boolean state = intent.getIntExtra("state", 0) != 0;
                boolean mic = intent.getIntExtra("microphone", 0) != 0;

                if(EulaManager.enabled) {
                    Log.d(HeadsetDetector.logTag, "name=" + name + ", state=" + state + ", mic=" + mic);
                }

                // With a null listener the broadcast is dropped after the optional log.
                if (detector.listener != null) {
                    detector.listener.onHeadsetChanged(name, state, mic);
                }
            }
        }
    }
}
