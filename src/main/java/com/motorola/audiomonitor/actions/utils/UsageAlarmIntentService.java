/*
 * Runs the usage report on the intent service's worker thread: it records the report time, calls
 * Stats.report, then sends one DailySettings snapshot of the current configuration.
 */
package com.motorola.audiomonitor.actions.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.GoogleNowPolicy;

import report.DailySettings;
import report.Stats;

public class UsageAlarmIntentService extends IntentService {

    private static final String TAG = "AMonitor."
            + UsageAlarmIntentService.class.getSimpleName();

    public UsageAlarmIntentService() {
        super(UsageAlarmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (EulaManager.enabled) Log.d(TAG, "Received intent from UsageAlarmDiscoveryReceiver");
        Context ctx = getApplicationContext();
        // The timestamp is written before any reporting, so it is stored even if a report call
        // throws.
        AovUtils.putLongPref(ctx, "last_usage_report", System.currentTimeMillis());
        Stats.report(ctx);
        sendUsageReport(ctx);
    }

    private void sendUsageReport(Context ctx) {
        // Unset preferences report monitor_status false and opt_out true; auto_speakerphone,
        // call_confirm and beep_pmpt are sent as fixed values.
        new DailySettings()
        .set("service_state", AppConfig.sessionState)
        .set("monitor_status",
                AovUtils.getBooleanPref(ctx, "monitor_status", false))
        .set("monitor_state", AppConfig.monitorStatus)
        .set("opt_out",
                AovUtils.getBooleanPref(ctx, "opt_out", true))
        .set("retail_mode", AppConfig.retailModeEnabled)
        .set("com_bypass", AppConfig.lockBypassEnabled)
        .set("auto_speakerphone", true)
        .set("call_confirm", "0")
        .set("vpin", AppConfig.voicePinEnabled)
        .set("gn_bypass", GoogleNowPolicy.getInstance(ctx).isGoogleNowBypassEnabled())
        .set("not_bypass", AppConfig.readNotificationEnabled)
        .set("beep_pmpt", true)
        .report(ctx);
    }
}
