package com.motorola.audiomonitor.talktome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Responds to the com.motorola.moto.intent.action.ACTION_CHANGED broadcast, which indicates
 * entering and/or leaving Moto drive mode. TTMStateChangedIntentService is started
 * with the new state.
 */
public class TTMStateChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "AMonitor." + TTMStateChangedReceiver.class.getSimpleName();

    /**
     * Passes whether the com.motorola.moto.intent.extra.ACTION_EVENT extra is "start" on to
     * TTMStateChangedIntentService, which enables or disables the receivers accordingly.
     *
     * @param context context provided to receiver
     * @param intent  optional parameter bundle
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // TextUtils.isEmpty also returns true for null.
        if (action == null || TextUtils.isEmpty(action)) {
            return;
        }

        if (EulaManager.enabled) {
            Log.d(TAG, "TTMStateChangedReceiver: onReceive action:" + action);
        }

        if (action.equals("com.motorola.moto.intent.action.ACTION_CHANGED")) {
            if (context != null) {
                // The work is handed to an IntentService, so enabling or disabling the receivers
                // happens outside onReceive.
                Intent ttmIntent = new Intent(context, TTMStateChangedIntentService.class);
                String ttmStateString =
                        intent.getStringExtra("com.motorola.moto.intent.extra.ACTION_EVENT");
                // A missing ACTION_EVENT extra means stop. Any value other than "start",
                // ignoring case, means stop.
                boolean ttmState = "start".equalsIgnoreCase(ttmStateString);
                ttmIntent.putExtra("start", ttmState);
                context.startService(ttmIntent);
            }
        }

    }
}
