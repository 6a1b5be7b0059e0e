/*
 * Configures GoogleNowPolicy so a fixed set of actions and search activities can run above the
 * lock screen. It sets the policy's component, builds intent filters for tel calls, media
 * play-from-search, a plain-text auto-send action and setting alarms, and names two search
 * activities to force above the keyguard.
 */
package com.motorola.audiomonitor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class SystemConfigUpdater {
    private static final String logTag = "AMonitor."
            + SystemConfigUpdater.class.getSimpleName();

    /**
     * Needs a Context for GoogleNowPolicy.getInstance; each call passes newly built sets to the
     * policy's setters.
     */
    public static void updateSystemConfig(Context context) {
        if (EulaManager.enabled) Log.d(logTag, "Updating system configuration...");

        GoogleNowPolicy nowPolicy = GoogleNowPolicy.getInstance(context);
        nowPolicy.setComponentName(new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.velvet.ui.VelvetActivity"));

        Set<IntentFilter> intents = new HashSet<IntentFilter>();
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        // Only call intents with a tel data scheme match this filter.
        call.addDataScheme("tel");
        intents.add(call);
        intents.add(new IntentFilter(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH));
        // The MIME-typed IntentFilter constructor declares MalformedMimeTypeException; if it is
        // thrown, the other filters are still applied.
        try {
            intents.add(new IntentFilter("com.google.android.gm.action.AUTO_SEND", "text/plain"));
        } catch (MalformedMimeTypeException e) {
            Log.e(logTag, "Invalid MIME type", e);
        }
        intents.add(new IntentFilter(AlarmClock.ACTION_SET_ALARM));
        nowPolicy.setIntentsAllowedAboveKeyguard(intents);

        Set<ComponentName> activities = new HashSet<ComponentName>();
        activities.add(new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.velvet.ui.VelvetActivity"));
        activities.add(new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.googlequicksearchbox.RecordedVoiceSearchActivity"));
        nowPolicy.setActivitiesForcedAboveKeyguard(activities);

        if (EulaManager.enabled) Log.d(logTag, "Update completed.");
    }
}
