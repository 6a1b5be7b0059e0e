/*
 * Performs one-time process setup and reacts to changes in locale and mobile country code.
 * onCreate records the version and, once per process, sets the model path, disables
 * HeadsetStubActivity, sets TTS parameters, starts the DSP firmware and system config updates,
 * loads the suggested commands and launches ResourceInitTask. finishInit ensures the DSP models,
 * marks initialization complete, then either starts MonitorService or turns the DSP audio path off
 * and broadcasts a status, and finally schedules a daily usage alarm. onConfigurationChanged
 * compares the new configuration with a saved snapshot and reloads, restarts or stops the monitor
 * through MONITOR_STATE intents.
 */
package com.motorola.audiomonitor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.UsageAlarmReceiver;
import com.motorola.audiomonitor.uis.HeadsetStubActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.DspFirmwareUpdater;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.utils.SystemConfigUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import audio.tts.AovTtsController;

@SuppressWarnings("rawtypes")
public class MonitorApplication extends Application {

    static final String logTag = "AMonitor." + MonitorApplication.class.getSimpleName();

    /**
     * initialized stops onCreate's setup from running twice, while initCompleted is set only at
     * the end of finishInit and is read through isInitialized.
     */
    private static boolean initialized = false;
    private static final AtomicBoolean initCompleted = new AtomicBoolean();

    /**
     * onCreate replaces this with a fixed-size list from Arrays.asList, and calling add on that
     * list throws UnsupportedOperationException.
     */
    public static List suggestedCommands = new ArrayList();

    private Configuration lastConfiguration;

    protected final Handler handler = new Handler();

    final Runnable initTask = new BootCompletedPoller(this);

    public static boolean isInitialized() {
        return initCompleted.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppConfig.versionName = version + " (132870f)";
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.versionName = "versionError";
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "AudioMonitor started: version " + AppConfig.versionName);
        }

        if (!initialized) {
            initialized = true;

            // Gives the TTS controller a random token as its source.
            AovTtsController.setSource(AovUtils.generateRandomToken());

            AppConfig.modelPath = this.getFilesDir().toString() +"/";

            // Keeps a copy, so later diffs compare against the configuration as it was, not
            // against an object the system may reuse.
            lastConfiguration = new Configuration(getResources().getConfiguration());

            AovUtils.setComponentEnabled(false, this, HeadsetStubActivity.class);

            AovUtils.setTtsParameters(this);

            DspFirmwareUpdater.startUpdate(this);

            SystemConfigUpdater.updateSystemConfig(this);

            suggestedCommands = Arrays.asList(getResources().getStringArray(R.array.suggested_cmds));
            new ResourceInitTask(this).execute(this);
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        Configuration previousConfiguration = lastConfiguration;
        lastConfiguration = new Configuration(newConfig);

        // Before the first snapshot exists there is nothing to compare, so only the copy is saved.
        if (previousConfiguration != null) {
            int mask = previousConfiguration.diff(newConfig);
            // Only locale or mobile country code changes are acted on; any other change just
            // updates the snapshot.
            if ((mask & ActivityInfo.CONFIG_LOCALE) != 0 || (mask & ActivityInfo.CONFIG_MCC) != 0) {
                if(EulaManager.enabled) {
                    Log.d(logTag, "current locale: " + AppConfig.localeTag + " new locale: " + Locale.getDefault());
                }
                if((mask & ActivityInfo.CONFIG_LOCALE) != 0) {
                    // re-initialize tone player on locale change
                    TonePlayer.init(getApplicationContext());

                    // The flag is cleared before the service starts, so readers see the models as
                    // not loaded until the reload finishes.
                    LoadTrainingModelsService.setModelsLoaded(false);
                    startService(new Intent(this, LoadTrainingModelsService.class));
                }

                if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(this)) {
                    if ((mask & ActivityInfo.CONFIG_LOCALE) != 0) {
                        if (AovUtils.isLocaleSupported(Locale.getDefault())) {
                            // For example, switching to an unsupported locale while running stops
                            // the monitor and sets force_disabled; switching back then restarts it
                            // because of that flag, and the flag is cleared.
                            if (AppConfig.monitorRunning || AovUtils.getBooleanPref(this, "force_disabled", false)) {
                                sendMonitorState("restart");
                                AovUtils.putBooleanPref(this, "force_disabled", false);
                            }
                        } else {
                            if (AppConfig.monitorRunning) {
                                if (EulaManager.enabled) {
                                    Log.d(logTag, "Language not supported. Stop recognition.");
                                }
                                sendMonitorState("stop");
                                AovUtils.putBooleanPref(this, "force_disabled", true);
                            }
                        }
                    } else if ((mask & ActivityInfo.CONFIG_MCC) != 0) {
                        // A country code change alone recomputes the context engine state, and
                        // restarts a running monitor only when that state actually changed.
                        boolean contextState = ContactResolver.isNotInNoCeMccs(this);
                        if (AppConfig.contextEngineEnabled != contextState) {
                            AppConfig.contextEngineEnabled = contextState;
                            if (AppConfig.monitorRunning) {
                                sendMonitorState("restart");
                            }
                            if (EulaManager.enabled) {
                                Log.d(logTag, "context engine state change: " + AppConfig.contextEngineEnabled);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * MonitorService reads the MONITOR_STATE extra, which here is "restart" or "stop".
     */
    private void sendMonitorState(String state) {
        Intent commandIntent = new Intent(this, MonitorService.class);
        commandIntent.putExtra("MONITOR_STATE", state);
        startService(commandIntent);
    }

    private void scheduleUsageReport(Context context) {
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, UsageAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first run stores the current time. The alarm then fires at the stored time plus
        // 86,400,000 ms and repeats daily; the same request code and FLAG_UPDATE_CURRENT mean a
        // later call replaces this alarm.
        long nextTriggerTime = AovUtils.getLongPref(context, "last_usage_report", 0L);
        if (nextTriggerTime <= 0) {
            nextTriggerTime = System.currentTimeMillis();
            AovUtils.putLongPref(context, "last_usage_report", nextTriggerTime);
        }

        // repeat daily, starting one day after the last report time
        alarm.setRepeating(AlarmManager.RTC,
               nextTriggerTime + 86400000L,
               86400000L, alarmIntent);
    }

    // finishes app initialization and applies the saved monitor state
    final void finishInit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AovUtils.ensureDspModels(context, prefs);

        if (EulaManager.enabled) {
            Log.d(logTag, "App initialization completed");
        }

        // Set after the DSP models are ensured and before any monitor start, so isInitialized
        // turns true before MonitorService is launched here.
        initCompleted.set(true);

        if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(context)) {
            final boolean monitorStatus = prefs.getBoolean("monitor_status", false);
            // With always-on voice enabled, the monitor starts only if it was saved as on and the
            // locale is supported. Otherwise the DSP audio path is turned off and status 4 is
            // broadcast for an unsupported locale or 3 for a saved off state.
            if (monitorStatus && AovUtils.isLocaleSupported(Locale.getDefault())) { // Only start monitor service if locale is supported
                startService(new Intent(context, MonitorService.class));
            } else {
                if (!AovUtils.isLocaleSupported(Locale.getDefault())) {
                    AovUtils.setDspAudioPath(this, false);
                    AovUtils.broadcastMonitorStatus(context, 4);
                } else {
                    AovUtils.setDspAudioPath(this, false);
                    AovUtils.broadcastMonitorStatus(context, 3);
                }

            }
        } else {
            // With always-on voice disabled, the DSP audio path is turned off and status 0 is
            // broadcast.
            AovUtils.setDspAudioPath(this, false);
            AovUtils.broadcastMonitorStatus(context, 0);
        }

        // setup the usage data report
        scheduleUsageReport(context);
    }
}
