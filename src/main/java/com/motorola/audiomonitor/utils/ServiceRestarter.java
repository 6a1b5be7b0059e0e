/*
 * Restarts MonitorService by sending it a start intent whose MONITOR_STATE extra is "restart". It
 * holds only a context and can be posted or run directly as a Runnable; its log message ties it to
 * the recognition-init failure threshold.
 */
package com.motorola.audiomonitor.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.MonitorService;

final class ServiceRestarter implements Runnable {
    final Context context;

    ServiceRestarter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(AovUtils.LOG_TAG, "::Recognition init failure. Threshold reached. : Restarting  MonitorService");
        }
        Intent restartServiceIntent = new Intent(this.context, MonitorService.class);
        restartServiceIntent.putExtra("MONITOR_STATE", "restart");
        this.context.startService(restartServiceIntent);
    }
}
