/*
 * Filters SMS broadcasts through a series of checks in order: the Always-on Voice setting, support
 * for the default locale, an active TalkToMe mode, and the debug flag. The first failing check
 * ends handling. When every check passes, the intent is copied and SMSMediatorService is started
 * with it.
 */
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
 * Receiver for incoming SMS. Hands the message to {@code SMSMediatorService} when a
 * TalkToMe mode is active.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {
    private final static String TAG = "AMonitor." + IncomingSmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EulaManager.enabled) {
            Log.d(TAG, "onReceive, intent: " + intent.toUri(Intent.URI_INTENT_SCHEME));
        }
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

        if (!TalkToMeUtils.isTtmModeActive(context)) {
            if (EulaManager.enabled) {
                Log.d(TAG, "Valid mode is not active. Incoming sms receiver should not be up");
            }
            return;
        }

        // TTMStateChangedIntentService resets this flag to false on every TTM state change, so a
        // set flag blocks SMS flows only until the next mode change.
        if (TalkToMeDebugFlags.debugEnabled) {
            if (EulaManager.enabled) {
                Log.d(TAG, "Vocon init error , TTM flow abandoned");
            }
            return;
        }

        // The copy keeps the SMS_RECEIVED action and the "pdus" extra that SMSMediatorService
        // parses. setClass makes it an explicit intent for that service.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, SMSMediatorService.class);
        context.startService(serviceIntent);
    }

}
