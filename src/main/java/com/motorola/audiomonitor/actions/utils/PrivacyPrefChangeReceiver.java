/*
 * Filters broadcasts to one state-change action and hands its opt_in flag to
 * PrivacyPrefChangeIntentService, so the work runs on that service's worker thread instead of the
 * receiver's.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class PrivacyPrefChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "AMonitor." + PrivacyPrefChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored without starting the service.
        if (!"com.motorola.moto.ACTION_MOTO_STATE_CHANGED".equals(action)) {
            return;
        }

        if (EulaManager.enabled) Log.d(TAG, "Received broadcast intent " + intent.getAction());
        Intent aovIntentService = new Intent(context, PrivacyPrefChangeIntentService.class);
        // A missing extra is forwarded as false, which the service treats as opting out.
        aovIntentService.putExtra("opt_in", intent.getBooleanExtra("opt_in", false));
        context.startService(aovIntentService);
    }
}
