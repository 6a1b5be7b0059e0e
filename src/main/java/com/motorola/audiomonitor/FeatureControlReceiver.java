/*
 * Handles a broadcast that carries a feature name extra and a value extra. Only the lock-bypass
 * feature name is acted on: it sets the kill switch in GoogleNowPolicy and saves the same boolean
 * as a preference. Any other name, and any value that is not an integer, is logged and ignored.
 */
package com.motorola.audiomonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.GoogleNowPolicy;

public class FeatureControlReceiver extends BroadcastReceiver {

    private static final String logTag = "AMonitor." + FeatureControlReceiver.class.getSimpleName();

    private static final String ACTION_COMMAND = "com.motorola.ccc.devicemanagementActions.featureName";
    private static final String ACTION_VALUE = "com.motorola.ccc.devicemanagementActions.value";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EulaManager.enabled) {
            Log.d(logTag, "Received: " + intent.toUri(0));
        }
        String cmd = intent.getStringExtra(ACTION_COMMAND);
        String value = intent.getStringExtra(ACTION_VALUE);

        if ("com.motorola.audiomonitor.lock_bypass_google_now".equals(cmd)) {
            try {
                // A null value or "0" gives false, while "1" or "-3" gives true. A value such as
                // "yes" throws NumberFormatException, which is caught below before anything
                // changes.
                boolean enabled = value != null && Integer.valueOf(value) != 0;

                if (EulaManager.enabled) {
                    Log.d(logTag, "Setting Google Now above keyguard kill switch to: " + enabled);
                }
                GoogleNowPolicy.getInstance(context).setKillSwitchEnabled(enabled);

                // The switch is applied to the policy first and then saved under the application
                // context's preferences.
                Context appContext = context.getApplicationContext();
                AovUtils.putBooleanPref(appContext, "lock_bypass_google_now_kill_switch", enabled);
            } catch (NumberFormatException e) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "Ignoring invalid value", e);
                }
            }
        } else {
            if (EulaManager.enabled) {
                Log.d(logTag, "Ignoring unrecognized feature: " + cmd);
            }
        }
    }
}
