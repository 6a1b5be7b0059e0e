/*
 * Runs the always-on listening service. onStartCommand proceeds only when the always-on setting or
 * retail mode is on, and re-posts itself until the application and training models are ready. It
 * then either adopts an active plugin session or creates a DSP controller, and startMonitoring
 * builds a RecogController over whichever input exists. Recognizer, input and training state sit
 * in fields changed under the service's monitor, and the running flag is mirrored into static
 * AppConfig and the "monitor_status" preference. stopMonitoring tears everything down and is
 * reached both from an explicit stop request and from onDestroy, while bound clients hear of state
 * changes through the RemoteCallbackList.
 */
package com.motorola.audiomonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.actions.utils.VipContactLoader;
import com.motorola.audiomonitor.actions.utils.notification.NotificationService;
import com.motorola.audiomonitor.livetest.LiveTestState;
import com.motorola.audiomonitor.livetest.LiveTestUtil;
import com.motorola.audiomonitor.pluginservice.InputPluginService;
import com.motorola.audiomonitor.pluginservice.SttResultReporter;
import com.motorola.audiomonitor.service.AudioEventListener;
import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.HelpTipsLoader;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;

import recognizer.Config;
import report.CheckIn;
import report.KeyValue;
import report.Stats;

import java.util.Locale;
import java.util.Vector;

public class MonitorService extends Service {

    /**
     * Most log calls below are wrapped in an EulaManager.enabled check; only the RemoteException
     * errors are logged unconditionally.
     */
    static final String logTag = "AMonitor."
            + MonitorService.class.getSimpleName();

    /**
     * Created without a looper argument, so it posts to the thread that constructs the service;
     * onStartCommand uses it for delayed start retries.
     */
    final Handler handler = new Handler();
    /**
     * Set once onStartCommand begins setup and cleared only by stopMonitoring; it blocks a second
     * setup on repeated start commands and makes a repeated stopMonitoring a no-op.
     */
    boolean serviceEnabled = false;
    /**
     * Non-null only between creation in startMonitoring and stopRecognizer; while set,
     * startMonitoring will not build a second recognizer.
     */
    ModeListener recognizer;
    /**
     * Used when no plugin session is active; stopMonitoring shuts it down and clears it.
     */
    DspController audioService;
    /**
     * When non-null this plugin session is the audio source instead of the DSP controller, and
     * stopMonitoring only drops the reference.
     */
    private SttResultReporter pluginService;
    /**
     * At most one enrollment exists at a time; startTraining keeps an existing session rather than
     * replacing it.
     */
    EnrollmentThread trainingSession;
    /**
     * Each registered item is cast to MonitorServiceListener during the broadcasts below.
     */
    final RemoteCallbackList callbacks = new RemoteCallbackList();

    /**
     * Handed to the DSP controller in onStartCommand so controller events reach this service.
     */
    private final AudioEventListener serviceListener = new MonitorStateListener(this);
    private final MonitorServiceStub binder = new MonitorBinder(this);
    private final EnrollmentCallback trainingListener = new ServiceCallback(this);

    /** * Loads settings * */
    private void loadSettings() {
        // Each lookup uses the current AppConfig value as its default, so a key that was never
        // stored leaves the existing value unchanged.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The default locale string feeds both AppConfig and the recognizer Config; for English in
        // the US this is "en_US".
        AppConfig.localeTag = Locale.getDefault().toString();
        Config.defaultLocale = AppConfig.localeTag;

        AppConfig.voicePinEnabled = settings.getBoolean(
                "lock_voice_pin", AppConfig.voicePinEnabled);

        AppConfig.lockBypassEnabled = settings.getBoolean(
                "lock_bypass", AppConfig.lockBypassEnabled);
        AppConfig.readNotificationEnabled = settings.getBoolean(
                "read_notification", AppConfig.readNotificationEnabled);

        if (EulaManager.enabled) {
            // Live-test values are stored as strings and parsed with Integer.valueOf, so a missing
            // key yields 0 while a non-numeric stored value throws NumberFormatException.
            LiveTestState.command = Integer.valueOf( settings.getString(
                    "livetestcommand", "0"));
            LiveTestState.gender = Integer.valueOf( settings.getString(
                    "livetestgender", "0"));
            LiveTestState.environment = Integer.valueOf(settings.getString(
                    "livetestenv", "0"));
            LiveTestState.nativeMode = Integer.valueOf( settings.getString(
                    "livetestnative", "0"));
            LiveTestState.initials = settings.getString(
                    "livetestinitials", "z");
            LiveTestState.colorMode = settings.getBoolean(
                    "livetestcolormode", false);
            // Runs after the LiveTestState fields above have been filled in.
            LiveTestUtil.loadLiveTestMode(getBaseContext());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same MonitorBinder instance.
        return binder;
    }

    /**
     * Starts monitoring service
     */
    synchronized final void startMonitoring() {
        /*
         * Pre-Checks the following in order - locale support, then the
         * phrase models
         */
        boolean localeSupported = AovUtils.isLocaleSupported(Locale
                .getDefault());
        // Each failure branch here and below clears AppConfig.monitorRunning, persists it under
        // "monitor_status", routes audio away from the DSP and stops the service; all but the
        // hellomoto branch also broadcast a status code.
        if (!localeSupported) {
            if(EulaManager.enabled) {
                Log.w(logTag, "Unsupported language. Do not start monitoring.");
            }
            AovUtils.broadcastMonitorStatus(this, 4);
            AppConfig.monitorRunning = false;
            AovUtils.putBooleanPref(this, "monitor_status", AppConfig.monitorRunning);
            AovUtils.setDspAudioPath(this, false);
            this.stopSelf();
            return;
        }

        // The checks depend on the flag. When retailModeEnabled is false, the custom phrase and
        // the DSP models are required. When it is true, only the hellomoto models are required.
        if (!AppConfig.retailModeEnabled) {
            // Custom phrase must be installed
            if (!AovUtils.isPhraseInstalled(this.getApplicationContext(), "customphrase")) {
                AovUtils.broadcastMonitorStatus(this, 1);
                AppConfig.monitorRunning = false;
                AovUtils.putBooleanPref(this, "monitor_status", AppConfig.monitorRunning);
                AovUtils.setDspAudioPath(this, false);
                this.stopSelf();
                return;
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // Models must be available
            if (!AovUtils.ensureDspModels(this, settings)) {
                AovUtils.broadcastMonitorStatus(this, 1);
                AppConfig.monitorRunning = false;
                AovUtils.putBooleanPref(this, "monitor_status", AppConfig.monitorRunning);
                AovUtils.setDspAudioPath(this, false);
                this.stopSelf();
                return;
            }
        } else {
            // Hellomoto models must be available
            if (!AovUtils.configurePhraseModels(this, "hellomoto")) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "No training found. Do not start monitoring.");
                }
                AppConfig.monitorRunning = false;
                AovUtils.putBooleanPref(this, "monitor_status", AppConfig.monitorRunning);
                AovUtils.setDspAudioPath(this, false);
                this.stopSelf();
                return;
            }
        }

        // Transfer audio to DSP
        AovUtils.setDspAudioPath(this, true);

        // Start monitoring if service is already setup and there's no current
        // recognition session
        if (serviceEnabled && recognizer == null) {
            loadSettings();
            MetricsUploader.getInstance().recordStart();
            // An active plugin session takes priority over the DSP controller as the recognizer's
            // source.
            if (pluginService != null) {
                recognizer = new RecogController(this, pluginService);
            } else {
                recognizer = new RecogController(this, audioService);
            }

            AudioRecorder.recordShortAudio();

            recognizer.onActivate();

            // Cancel out any pending training notification
            AovUtils.cancelTrainingNotification(getApplicationContext());
        }

        // The subscribe intent, running flag and status broadcast happen on every successful call,
        // even when no new recognizer was created.
        VipContactLoader.sendSubscribeIntent(getApplicationContext(), true);

        AppConfig.monitorRunning = true;
        AovUtils.putBooleanPref(this, "monitor_status", AppConfig.monitorRunning);
        AovUtils.broadcastMonitorStatus(this, 2);
    }

    /**
     * Metrics record a stop only if a recognizer actually existed, but the unsubscribe intent and
     * status broadcast are always sent.
     */
    synchronized final void stopRecognizer() {
        if (recognizer != null) {
            recognizer.onDeactivate();
            recognizer = null;

            MetricsUploader.getInstance().recordStop();
        }

        VipContactLoader.sendSubscribeIntent(getApplicationContext(), false);

        AppConfig.monitorRunning = false;
        AovUtils.putBooleanPref(this, "monitor_status", AppConfig.monitorRunning);
        AovUtils.broadcastMonitorStatus(this, 3);
    }

    /**
     * Even when a session already exists, the active flag is set and state 1 is broadcast again.
     */
    synchronized final void startTraining(String phrase) {
        if (trainingSession == null) {
            trainingSession = new EnrollmentThread(this,
                    phrase, trainingListener, audioService);
            trainingSession.beginEnrollment();
        }
        AppConfig.trainingActive = true;
        notifyTrainingMode(1);
    }

    /**
     * Shuts down training session
     * @param useNewPhrase Specify training success
     */
    synchronized final void stopTraining(boolean useNewPhrase) {
        if (EulaManager.enabled) {
            Log.d(logTag, "stopTrainingMode. useNewPhrase is " + useNewPhrase);
        }

        // The commit is requested while the session is still live, before stopEnrollment runs and
        // the reference is dropped; with no session only the flag and state 0 notification happen.
        if (trainingSession != null) {
            if (useNewPhrase) {
                // Commit the new phrase
                trainingSession.requestCommit();
            }
            trainingSession.stopEnrollment();
            trainingSession = null;
        }

        AppConfig.trainingActive = false;
        notifyTrainingMode(0);
    }

    /**
     * This and the following training methods forward to the current session and do nothing when
     * no session exists.
     */
    synchronized final void pauseTraining() {
        if (trainingSession != null) {
            trainingSession.cancelEnrollment();
        }
    }

    synchronized final void resumeTraining() {
        if (trainingSession != null) {
            trainingSession.pauseEnrollment();
        }
    }

    synchronized final void cancelTraining() {
        if (trainingSession != null) {
            trainingSession.detach();
        }
    }

    synchronized final void verifyUtterance(boolean useNewPhrase) {
        if (trainingSession != null) {
            trainingSession.postEnrollmentResult(useNewPhrase, 0);
        }
    }

    synchronized final void finishTraining() {
        if (trainingSession != null) {
            trainingSession.reportError();
        }
    }

    /**
     * Shuts down monitoring service
     */
    synchronized final void stopMonitoring() {
        // stopSelf below leads to onDestroy, which calls this again; because serviceEnabled is
        // cleared first, the teardown runs only once.
        if(EulaManager.enabled) {
            Log.d(logTag, "stopMonitoring. mServiceEnabled is " + serviceEnabled);
        }
        if (serviceEnabled) {
            serviceEnabled = false;

            // Training is stopped without committing, then the recognizer, before the input source
            // is released further down.
            stopTraining(false);
            stopRecognizer();

            broadcastRegistration(false);

            if (pluginService != null) {
                pluginService = null;
            } else {
                audioService.shutdown();
                audioService = null;
            }

            MetricsUploader.getInstance().stop();
            logSettings(getApplicationContext(), false);
            AovUtils.setDspAudioPath(this, false);
            stopSelf();

            notifyServiceState(0);
        }
    }

    /**
     * Starts monitor service
     * Delays execution until application initialization is complete
     *
     * @param intent --> Pass the command name in the "MONITOR_STATE"=("stop", "restart")
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Stays false only on the disabled path, which selects the non-sticky return value.
        boolean keepAlive = false;

        // Check if option is enabled
        // If we are in retail mode, ignore this check
        if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(getApplicationContext())
                || AppConfig.retailModeEnabled) {

            keepAlive = true;

            // Check initialization is already done
            if (MonitorApplication.isInitialized()
                    && LoadTrainingModelsService.isModelsLoaded()) {

                if (EulaManager.enabled) {
                    Log.d(logTag, "Starting Service");
                }

                // Load aov help tips.
                new HelpTipsLoader().execute(this);

                // Check if end user license agreement is accepted at first launch.
                EulaManager.requireEulaConfirmation(this, null);

                boolean isRestartRequest = false;
                boolean isStopRequest = false;

                // Parses monitor state intent arguments
                if (intent != null) {
                    // A sticky restart can deliver a null intent; that case, like a missing or
                    // unknown extra, counts as neither restart nor stop.
                    String monitor_state = intent.getStringExtra("MONITOR_STATE");

                    // Check if restart state is set
                    if (TextUtils.equals(monitor_state, "restart")) {
                        // Restart recognition
                        if (EulaManager.enabled) {
                            Log.d(logTag, "restarting Monitor Service");
                        }
                        isRestartRequest = true;
                    }

                    if (TextUtils.equals(monitor_state, "stop")) {
                        isStopRequest = true;
                    }
                }

                // The speech engine is set up on every ready start command, with the restart flag
                // passed through.
                AovUtils.initSpeechEngine(getApplicationContext(), isRestartRequest);

                // Start monitoring service
                synchronized (this) {
                    // Check initial service setup; we are not yet monitoring;
                    // Service is not stopped
                    if (!serviceEnabled && !isStopRequest) {
                        // On the plugin path monitoring starts at once; on the DSP path this only
                        // initialises the controller with serviceListener attached and does not
                        // call startMonitoring here.
                        serviceEnabled = true;
                        pluginService = InputPluginService.getActiveSession();
                        if (pluginService != null) {
                            // Plugin service exists; start monitoring service
                            startMonitoring();
                        } else {
                            // Setup audio service
                            this.audioService = new DspController();
                            audioService.addListener(serviceListener);
                            this.audioService
                                    .initializeFromPreferences(
                                            this, PreferenceManager
                                                    .getDefaultSharedPreferences(this));
                        }

                        // The flag marks a plugin session, whose metrics the uploader drops; Stats
                        // run only with the DSP controller.
                        MetricsUploader.getInstance().setUploadDisabled(pluginService != null);
                        MetricsUploader.getInstance().start();
                        // Stats collection is enabled only for the DSP controller.
                        Stats.setEnabled(pluginService == null);
                        logSettings(getApplicationContext(), true);

                        // Notify listeners that monitoring has started
                        notifyServiceState(1);

                        broadcastRegistration(true);
                    } else {

                        // Restart and stop come from the same extra, so at most one of them is
                        // true. A restart arriving before setup goes through the setup branch
                        // instead of this one.
                        if (isRestartRequest) {
                            if (EulaManager.enabled)
                                Log.d(logTag, "Restart Recognition");

                            MetricsUploader.getInstance().start();

                            // Restart service monitor; stops the recognizer and
                            // starts monitoring again
                            stopRecognizer();
                            startMonitoring();
                        }

                        // A stop request arriving before setup also lands here, and stopMonitoring
                        // then returns at once because serviceEnabled is still false.
                        if (isStopRequest) {
                            if (EulaManager.enabled)
                                Log.d(logTag, "Stop Monitoring");

                            // Stop monitoring
                            stopMonitoring();
                        }
                    }
                }

            } else {
                if (EulaManager.enabled)
                    Log.d(logTag, "App ain't initialized, delay service start");

                // App is not initialized; delay
                handler.postDelayed(new DelayedStartRunnable(
                        this, intent, flags, startId), 100);
            }
        } else {
            if (EulaManager.enabled) {
                Log.d(logTag, "AoV Not enabled and not retail Mode; Stopping");
            }
            // Audio is routed away from the DSP before the service stops itself.
            AovUtils.setDspAudioPath(this, false);
            stopSelf();
        }

        // START_STICKY is returned only when always-on voice or retailModeEnabled is set.
        // Otherwise the service has already asked to stop.
        return (keepAlive ? Service.START_STICKY : Service.START_STICKY_COMPATIBILITY);
    }

    private void broadcastRegistration(boolean enable) {
        // The flag selects the register or unregister action; the package name and the
        // NotificationService class name go in as extras.
        Intent intent = new Intent(enable? "com.motorola.sn.REGISTER" :
                "com.motorola.sn.UNREGISTER");
        intent.putExtra("package", getPackageName());
        intent.putExtra("service", NotificationService.class.getName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (EulaManager.enabled) {
            Log.d(logTag, "Destroying Service");
        }

        // Safe to repeat after an explicit stop, because stopMonitoring checks serviceEnabled
        // first.
        stopMonitoring();
        super.onDestroy();
    }

    private void notifyServiceState(int state) {
        // The state is stored in AppConfig before clients are told. Each beginBroadcast is paired
        // with finishBroadcast, and a RemoteException from one client is logged without skipping
        // the rest.
        AppConfig.sessionState = state;

        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                ((MonitorServiceListener) callbacks.getBroadcastItem(i)).onLevelChanged(state);
            } catch (RemoteException e) {
                Log.e(logTag, "Remote exception while notifying service state");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Unlike the notify methods it is not private, so code outside this class can trigger it; the
     * loop and error handling match notifyServiceState.
     */
    final void onServiceRangeChanged(int event, int data) {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                ((MonitorServiceListener) callbacks.getBroadcastItem(i)).onRangeChanged(event, data);
            } catch (RemoteException e) {
                Log.e(logTag, "Remote exception while notifying enrollment event");
            }
        }
        callbacks.finishBroadcast();
    }

    private void notifyTrainingMode(int state) {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                ((MonitorServiceListener) callbacks.getBroadcastItem(i)).onStarted(state);
            } catch (RemoteException e) {
                Log.e(logTag, "Remote exception while notifying training mode");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Sends the state through onStopped to each registered client, with the same per-client error
     * handling as above.
     */
    final void onServiceLevelChanged(int state) {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                ((MonitorServiceListener) callbacks.getBroadcastItem(i)).onStopped(state);
            } catch (RemoteException e) {
                Log.e(logTag, "Remote exception while notifying enrollment audio");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * aov_enabled reports the caller's flag, true from setup and false from stopMonitoring,
     * published under "AOV" and "SETTINGS".
     */
    private static void logSettings(Context context, boolean status) {
        Vector<KeyValue> keyVals = new Vector<KeyValue>();
        // aov_enabled comes from the caller, not from AppConfig. com_bypass reports lockBypassEnabled.
        keyVals.add(new KeyValue("aov_enabled", status + ""));
        keyVals.add(new KeyValue("com_bypass", AppConfig.lockBypassEnabled + ""));
        CheckIn.publish(context, "AOV", "SETTINGS", "1.2", keyVals.iterator());
    }

}
