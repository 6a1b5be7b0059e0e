/*
 * Starts UsageAlarmIntentService for every broadcast it receives, with no action check, so the
 * report runs on the service's worker thread.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class UsageAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AMonitor." + UsageAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EulaManager.enabled) Log.d(TAG, "Received broadcast intent");
        context.startService(new Intent(context, UsageAlarmIntentService.class));
    }
}
