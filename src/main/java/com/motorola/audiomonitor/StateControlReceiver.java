/*
 * Handles the AOV_STATE_CONTROL broadcast, whose NEW_STATUS extra must be "start" or "stop". Any
 * other value is only logged. Start launches the monitor service only when always-on voice is
 * enabled, monitoring is not running, the default locale is supported, and either the custom
 * phrase is installed or retail mode is on; otherwise it opens the settings switch screen. Stop
 * sends a stop command only when monitoring is running.
 */
package com.motorola.audiomonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.uis.SettingSwitchActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.Locale;

public class StateControlReceiver extends BroadcastReceiver {
    private static final String TAG;

    static {
        TAG = "AMonitor." + StateControlReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // A null action never equals the fixed action string, so intents without an action are
        // dropped silently.
        if (intent != null && TextUtils.equals(intent.getAction(), "com.motorola.audiomonitor.AOV_STATE_CONTROL")) {
            String cmd = intent.getStringExtra("NEW_STATUS");
            if (TextUtils.equals(cmd, "start") || TextUtils.equals(cmd, "stop")) {
                handleStateControl(c, cmd);
            } else if (EulaManager.enabled) {
                Log.e(TAG, "Invalid command.");
            }
        }
    }

    /**
     * cmd is known here to be "start" or "stop", so the final else-if always matches when the
     * first branch does not.
     */
    private void handleStateControl(Context c, String cmd) {
        if (EulaManager.enabled) {
            Log.d(TAG, "STATE_CONTROL broadcast: " + cmd);
        }

        if (cmd.equals("start")) {
            if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(c)) {
                // When monitoring is already running, start does nothing: it neither restarts the
                // service nor opens settings.
                if (!AppConfig.monitorRunning) {
                    if (AovUtils.isLocaleSupported(Locale.getDefault()) &&
                            (AovUtils.isPhraseInstalled(c, "customphrase") || AppConfig.retailModeEnabled)) {
                        sendServiceCommand(c, false);
                    } else {
                        openSettings(c);
                    }
                }
            } else {
                openSettings(c);
            }
        } else if (cmd.equals("stop")) {
            if (AppConfig.monitorRunning) {
                sendServiceCommand(c, true);
            }
        }
    }

    private void sendServiceCommand(Context c, boolean isStop) {
        // Start and stop both use startService. The service tells them apart by the MONITOR_STATE
        // extra, which is absent for start.
        Intent monitor = new Intent(c, MonitorService.class);
        if (isStop) {
            monitor.putExtra("MONITOR_STATE", "stop");
        }
        c.startService(monitor);
    }

    private void openSettings(Context c) {
        Intent settings = new Intent(c, SettingSwitchActivity.class);
        // NEW_TASK is needed because the context handed to a receiver is not an activity.
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(settings);

        // Applied right after startActivity, so the launch uses no transition animation.
        TransitionAnimator.applyTransition(c, TransitionType.NO_ANIM);
    }
}
