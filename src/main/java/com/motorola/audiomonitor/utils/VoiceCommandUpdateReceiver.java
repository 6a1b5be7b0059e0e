/*
 * Calls AovUtils.runOnMainThread with the received context when the VOICE_COMMAND_UPDATE action
 * arrives, and ignores null intents, empty actions and all other actions. When EulaManager.enabled
 * is set, each decision is logged, but logging never changes the outcome.
 */
package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class VoiceCommandUpdateReceiver extends BroadcastReceiver {
    private static final String logTag = "AMonitor." + VoiceCommandUpdateReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Both returns end the call the same way; the logging flag only decides whether a line is
        // written first.
        if (intent == null) {
            if (EulaManager.enabled) {
                Log.d(logTag, "intent null");
                return;
            }
            return;
        }
        if (EulaManager.enabled) {
            // toUri(0) writes the whole intent, extras included, as one string for the log.
            Log.d(logTag, "Received " + intent.toUri(0));
        }
        String action = intent.getAction();
        // TextUtils.isEmpty covers both a null and an empty action.
        if (TextUtils.isEmpty(action)) {
            if (EulaManager.enabled) {
                Log.d(logTag, "action null");
                return;
            }
            return;
        }
        if (EulaManager.enabled) {
            Log.d(logTag, "action: " + action);
        }
        // The action is compared exactly; any other non-empty action reaches the receiver but does
        // nothing.
        if (action.equals("com.motorola.audiomonitor.action.VOICE_COMMAND_UPDATE")) {
            AovUtils.runOnMainThread(context);
        }
    }
}
