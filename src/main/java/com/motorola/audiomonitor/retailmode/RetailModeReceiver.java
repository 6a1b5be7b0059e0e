/*
 * Handles the retail mode action by storing its boolean state extra in AppConfig.retailModeEnabled
 * and asking MonitorService to restart; any other action is ignored.
 */
package com.motorola.audiomonitor.retailmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Receives the retail mode broadcast, stores the new state and restarts the monitor service.
 */
public class RetailModeReceiver extends BroadcastReceiver {

    private static final String TAG = "AMonitor." + RetailModeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EulaManager.enabled) {
            Log.d(TAG, "Received " + intent.toUri(0));
        }

        // A null action is rejected before equals is called, and a missing state extra counts as
        // false.
        String action = intent.getAction();
        if (action != null && action.equals("com.motorola.audiomonitor.action.RETAILMODE")) {
            // The flag is written before startService. AudioMonitorController.arm reads this flag
            // when it starts recognition.
            AppConfig.retailModeEnabled = intent.getBooleanExtra("state", false);
            Intent restart = new Intent(context, MonitorService.class);
            restart.putExtra("MONITOR_STATE", "restart");
            context.startService(restart);
        }
    }
}
