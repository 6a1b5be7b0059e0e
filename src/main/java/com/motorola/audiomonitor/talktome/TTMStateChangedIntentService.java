package com.motorola.audiomonitor.talktome;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Takes startup/shutdown notifications from {@code TTMStateChangedReceiver} and enables or
 * disables the incoming call and SMS receivers.
 */
public class TTMStateChangedIntentService extends IntentService {
    private static final String TAG = "AMonitor." +
            TTMStateChangedIntentService.class.getSimpleName();

    public TTMStateChangedIntentService() {
        super(TTMStateChangedIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent serviceIntent) {
        // A missing "start" extra reads as false, so the receivers are disabled.
        Context context = getApplicationContext();

        // See whether the Talk To Me mode is starting or stopping
        boolean state = serviceIntent.getBooleanExtra("start", false);

        // Reset debugEnabled to false, every time the TTM state changes
        TalkToMeDebugFlags.debugEnabled = false;
        // debugEnabled has just been cleared, so a stale debug flag cannot abandon call or SMS
        // flows after the mode changes.
        if (EulaManager.enabled) {
            Log.d(TAG, "onHandleIntent state:" + state);
        }

        // Set receivers based on TTM state
        TalkToMeUtils.setCallSmsReceiversEnabled(context, state);

        if (EulaManager.enabled) {
            Log.d(TAG, "Registered Incoming Call + SMS Receivers: " + state);
        }
    }
}
