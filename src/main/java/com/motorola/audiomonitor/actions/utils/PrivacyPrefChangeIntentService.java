/*
 * Applies a privacy opt-in change on the intent service's worker thread. Opting in rebroadcasts
 * the status and clears the stored opt-out. Opting out, which includes an intent without the
 * extra, broadcasts monitor status 3, stores opt-out, deletes custom phrase files, calls
 * selectCustomPhrase, resets the EULA and starts MonitorService.
 */
package com.motorola.audiomonitor.actions.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;

public class PrivacyPrefChangeIntentService extends IntentService {

    private static final String TAG = "AMonitor." + PrivacyPrefChangeIntentService.class.getSimpleName();

    public PrivacyPrefChangeIntentService() {
        super(PrivacyPrefChangeIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        if (EulaManager.enabled) Log.d(
                TAG,
                "Priv Pref Changed from moto,opt in value = "
                        + workIntent
                                .getBooleanExtra("opt_in", false));
        Context context = getApplicationContext();
        boolean isOptedIn = workIntent.getBooleanExtra("opt_in", false);
        if (EulaManager.enabled) {
            Log.d(TAG, " AOV Opt In " + MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(this));
        }
        if (isOptedIn) {
            AovUtils.broadcastAovStatus(context);
            AovUtils.setOptOut(context, false);
        } else {
            // The status broadcast goes out before the opt-out flag is stored and the local phrase
            // data is removed.
            AovUtils.broadcastMonitorStatus(context, 3);
            AovUtils.setOptOut(context, true);
            AovUtils.deleteCustomPhraseFiles(context);
            AovUtils.selectCustomPhrase(context);
            EulaManager.resetEula(context);
            // MonitorService is started only after the EULA has been reset.
            startService(new Intent(this, MonitorService.class));
        }
    }

}
