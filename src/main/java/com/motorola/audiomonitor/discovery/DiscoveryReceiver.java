/*
 * Passes each broadcast with a non-null action on to DiscoveryIntentService, copying the original
 * extras and adding the action as the DISCOVERY_ACTION extra. Boot completion and replacement of
 * this package also start BootCompletedIntentService, the latter with IS_PACKAGE_REPLACED set to
 * true.
 */
package com.motorola.audiomonitor.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.BootCompletedIntentService;
import com.motorola.audiomonitor.utils.EulaManager;

public class DiscoveryReceiver extends BroadcastReceiver
{
    private static final String logTag = "AMonitor." + DiscoveryReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        
        if (EulaManager.enabled) {
            Log.w(logTag, "Received intent with action: " + intent.getAction());
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (context != null) {
                context.startService(new Intent(context, BootCompletedIntentService.class));
            }
        } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            if (context != null) {
                Intent serviceIntent = new Intent(context, BootCompletedIntentService.class);
                serviceIntent.putExtra("IS_PACKAGE_REPLACED", true);
                context.startService(serviceIntent);
            }
        }

        // This forwarding runs for every action, including boot and package replacement, so those
        // broadcasts start both services.
        Intent serviceIntent = new Intent(context, DiscoveryIntentService.class);
        serviceIntent.putExtras(intent);
        // Added after the copied extras so it overrides any extra of the same name in the
        // broadcast.
        serviceIntent.putExtra("com.motorola.audiomonitor.extra.DISCOVERY_ACTION", action);
        context.startService(serviceIntent);
    }
}
