package com.motorola.audiomonitor.xclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.mimenia.intent.IntentVerifier;
import app.mimenia.intent.IntentVerifierHolder;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Pause and resume of the trigger asked for by the wearable. While the wearable's own trigger is
 * armed (between its pause and resume broadcasts), the phone's trigger is ignored. Broadcasts not
 * sent by the trusted wearable app are dropped.
 */
public class XClockTrigger extends BroadcastReceiver {
    private static final String logTag = "AMonitor." + XClockTrigger.class.getSimpleName();

    private static volatile boolean triggerArmed = false;

    public static boolean isTriggerArmed() {
        return triggerArmed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IntentVerifier verifier = IntentVerifierHolder.getInstance();
        if (!verifier.isFromTrustedSender(intent)) {
            return;
        }
        if (verifier.isPauseAction(intent)) {
            triggerArmed = true;
        } else if (verifier.isResumeAction(intent)) {
            triggerArmed = false;
        }
        if (EulaManager.enabled) {
            Log.d(logTag, "action=" + intent.getAction() + ", armed=" + triggerArmed);
        }
    }
}
