package com.motorola.audiomonitor.talktome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;

import java.util.Locale;

/**
 * Forwards an incoming call broadcast only when Always-on Voice is enabled, the default locale is
 * supported and a TalkToMe mode is active.
 */
public class IncomingCallReceiver extends BroadcastReceiver {
    private final static String TAG = "AMonitor." + IncomingCallReceiver.class
            .getSimpleName();

    /**
     * Entry point for the incoming call intent. In the case that TalkToMe modes are active, a
     * PhoneCallService will be started, and the phone call flow can begin.
     *
     * @param context context
     * @param intent  parameters bundle from BroadcastReceiver
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (!MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(context)) {
            if (EulaManager.enabled) {
                Log.d(TAG, "AoV not enabled");
            }
            return;
        }

        // Verify that the locale is supported
        if (!AovUtils.isLocaleSupported(Locale.getDefault())) {
            if (EulaManager.enabled) {
                Log.w(TAG, "Unsupported language. How did we get here???.");
            }
            return;
        }

        if (TalkToMeUtils.isTtmModeActive(context)) {
            // Copying the broadcast keeps its action and extras, so PhoneCallService still sees
            // ACTION_PHONE_STATE_CHANGED and the incoming number; only the target class changes.
            Intent serviceIntent = new Intent(intent);
            serviceIntent.setClass(context, PhoneCallService.class);
            context.startService(serviceIntent);
        } else {
            if (EulaManager.enabled) {
                Log.d(TAG, "Drive mode is not enabled");
            }
        }
    }
}
