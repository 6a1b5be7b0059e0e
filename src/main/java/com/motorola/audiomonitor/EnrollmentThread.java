package com.motorola.audiomonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothEventListener;
import com.motorola.audiomonitor.livetest.LiveTestUtil;
import com.motorola.audiomonitor.pluginservice.InputPluginService;
import com.motorola.audiomonitor.pluginservice.SttResultReporter;
import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.FlatUpDetector;
import com.motorola.audiomonitor.utils.HeadsetDetector;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.NoiseEstimateMonitor;

import report.UdtReport;

/**
 * Implements keyword recording.
 */
public class EnrollmentThread extends HandlerThread {

    /** String label for logging messages. */
    static final String logTag = "AMonitor." + EnrollmentThread.class.getSimpleName();

    /** Android app Context object. */
    private final Context context;

    /** Enrollment phrase. */
    private final String phrase;

    /** Client for reporting enrollment state and errors. */
    final EnrollmentCallback listener;

    /** Object to monitor for the device lying flat during enrollment. */
    final FlatUpDetector tableMonitor;

    /** Object to monitor headset events during enrollment. */
    final HeadsetDetector headsetMonitor;

    /** Object to monitor bluetooth events during enrollment. */
    final BluetoothEventListener bluetoothReceiver;

    /** Handler to marshal enrollment job requests onto enrollment thread. */
    private final Handler handler;

    /** Audio noise monitor. */
    private final NoiseEstimateMonitor audioRouter;

    /** Object to read and process microphone input data. */
    private VoconRecogModule detector;

    /** Voice training recorder and state manager. */
    private RecognitionSession recognitionSession;

    /** Voice/audio controller. */
    private final DspController voiceService;

    /**
     * Callback class for reporting enrollment task status and errors.
     */
    private final EnrollmentCallback enrollCallback = new EnrollmentCallbacks(this);

    /**
     * Handler object for audio buffer recording state changes.
     */
    private final ControlListener recordingListener = new RecordingStateListener(this);

    /**
     * Class object to collect UDT training metrics.
     */
    private UdtReport enrollment;

    /**
     * Sole constructor. Uses handler thread for recognition tasks.
     *
     * @param context Android app context.
     * @param phrase Grammar-labeled phrase name.
     * @param listener Callback object to handle formatting error messages and
     *            reporting status updates.
     * @param voiceService Audio controller midstack.
     */
    public EnrollmentThread(Context context, String phrase, EnrollmentCallback listener,
            DspController voiceService) {
        super(EnrollmentThread.class.getSimpleName());
        // Null and empty phrases are rejected before any monitor is created or the thread starts.
        if (TextUtils.isEmpty(phrase)) {
            throw new IllegalArgumentException("Invalid phrase");
        }
        this.context = context;
        this.phrase = phrase;
        this.listener = listener;
        this.voiceService = voiceService;

        // The monitors are only created here; EnrollmentCallbacks.getState registers them and
        // onReset unregisters them.
        tableMonitor =
                new FlatUpDetector(context,
                        new TableDetectedTask(this));
        headsetMonitor = new HeadsetDetector(context, new HeadsetStateListener(this));
        bluetoothReceiver = new BluetoothDeviceListener(this);

        if (EulaManager.enabled) {
            Log.d(logTag, "phrase=" + phrase);
        }
        // The thread must start before getLooper, which waits until the looper exists; the handler
        // then runs every posted task on this thread in order.
        start();
        handler = new Handler(getLooper());
        audioRouter = new NoiseEstimateMonitor(context);
    }

    /**
     * Start enrollment task.
     */
    public void beginEnrollment() {
        // Setup runs on this handler thread, not on the caller's.
        handler.post(new DoStartTask(this));
    }

    /**
     * Start enrollment task. Instantiates audio input and
     * recorder/state manager, then connects them.
     */
    final void doStart() {
        // record training start metric
        String dspVersion = voiceService == null ? null : voiceService.getDspVersion();
        // The DSP version is null when there is no voice service.
        MetricsUploader.getInstance().recordTrainingStart(dspVersion, phrase);

        // A new report is made for each start; doStop reports it, so doStop needs doStart to have
        // run.
        enrollment = new UdtReport();

        String acousticFilePath;
        String searchFilePath;
        String antiSpeakerPath;
        // The hellomoto phrase uses its own per-phrase models; any other phrase uses the shared
        // UDT acoustic, phoneme search and anti-speaker files.
        if (phrase.equals("hellomoto")) {
            acousticFilePath = AovUtils.getAcousticFilePath(context, phrase);
            searchFilePath = AovUtils.getSearchFilePath(context, phrase);
            antiSpeakerPath = AovUtils.getHelloMotoAntiSpeakerPath(context);
        } else {
            acousticFilePath = AovUtils.getAcousticPath(context);
            searchFilePath = AovUtils.getPhonemeSearchPath(context);
            antiSpeakerPath = AovUtils.getUdtAntiSpeakerPath(context);
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "doStart " + "acoustic:" + acousticFilePath +
                    " search:" + searchFilePath + " antiSpeaker: " + antiSpeakerPath);
        }

        MetricsUploader.getInstance().recordAcousticSearchModels(acousticFilePath, searchFilePath,
                antiSpeakerPath);

        // create recording session
        recognitionSession = new SessionRecognizer(context, enrollCallback, voiceService, phrase,
                enrollment, audioRouter);

        // use the plugin's audio input if present, else a recorder
        SttResultReporter activeSession = InputPluginService.getActiveSession();
        // An active session without a config falls back to the recorder.
        if (activeSession != null && activeSession.config != null) {
            detector = activeSession.config;
        } else {
            // The recorder flag is true only when a voice service exists.
            detector = new AudioRecorder(voiceService != null);
        }

        // The detector feeds its audio to the session, while control events go only to the logging
        // listener.
        detector.addControlListener(recordingListener);
        detector.addAudioListener(recognitionSession);

        audioRouter.register();
        audioRouter.start(voiceService, handler, 500L);
    }

    /** Stop enrollment task. */
    public void stopEnrollment() {
        // Blocks until the thread quits; calling it from this thread would wait forever, and an
        // interrupt of the caller is ignored.
        handler.post(new MonitorRunnableJ(this));
        try {
            join();
        } catch (InterruptedException e) {
        }
    }

    /** Stop handler thread. */
    final void doStop() {
        if (EulaManager.enabled) {
            Log.d(logTag, "stopped");
        }

        // Noise monitoring stops before it is unregistered, the reverse of the order in doStart.
        audioRouter.stop();
        audioRouter.unregister();
        // Skipped when doStart never ran and no detector exists.
        if (detector != null) {
            detector.clearAudioListeners();
            detector.clearControlListeners();
            detector.clearAllListeners();
            detector = null;
        }
        if (recognitionSession != null) {
            recognitionSession.release();
            recognitionSession = null;
        }
        // Drops the tasks still queued behind this one, then quits the looper so stopEnrollment's
        // join can return.
        handler.removeCallbacksAndMessages(null);
        quit();

        // record training complete metric
        MetricsUploader.getInstance().recordTrainingFinish();
        // Needs the report created in doStart.
        enrollment.report(context);

        if (EulaManager.enabled) {
            LiveTestUtil.resetLiveTestSettings(context);
        }
    }

    /** Abort training session. */
    public void cancelEnrollment() {
        handler.post(new MonitorRunnableK(this));
    }

    /**
     * Attach detector to session recognizer.
     */
    final void attachDetector() {
        // No-op until doStart has created both the session and the detector.
        if (recognitionSession != null && detector != null) {
            recognitionSession.enroll(detector);
        }
    }

    /** Pause training session. */
    public void pauseEnrollment() {
        handler.post(new MonitorRunnableL(this));
    }

    /**
     * Resume recognition on the job thread.
     */
    final void resumeRecognizer() {
        if (recognitionSession != null) {
            recognitionSession.finishEnroll();
        }
    }

    /** Detach associated detector and recording session. */
    public void detach() {
        handler.post(new DetachTask(this));
    }

    /**
     * Detach recorder to enrollment handle thread.
     */
    final void detachDetector() {
        // No-op until doStart has created both the session and the detector.
        if (recognitionSession != null && detector != null) {
            recognitionSession.verify(detector);
        }
    }

    /** Post enrollment result to trainer handler thread. */
    public void postEnrollmentResult(boolean success, int errorCode) {
        // Monitor callbacks post through here, so results are handled on the enrollment thread, in
        // order with the other tasks.
        handler.post(new EnrollmentResultTask(this, success, errorCode));
    }

    /**
     * Report a completed trainer job to the client.
     */
    final void onEnrollmentResult(boolean success, int errorCode) {
        // Results that arrive before doStart or after doStop are ignored.
        if (recognitionSession != null) {
            recognitionSession.cancel(success, errorCode);
            // On success the finished session is replaced by a new one on the same detector, so
            // recording can go on; a failure keeps the old session.
            if (success) {
                // restart trainer
                recognitionSession = null;
                if (detector != null) {
                    // Audio listeners are cleared first, so the detector feeds only the new
                    // session.
                    detector.clearAudioListeners();
                }
                recognitionSession = new SessionRecognizer(context, enrollCallback, voiceService,
                        phrase, enrollment, audioRouter);
                if (detector != null) {
                    detector.addAudioListener(recognitionSession);
                }
            }
        }
    }

    /**
     * Post commit job to trainer thread.
     */
    public void requestCommit() {
        handler.post(new CommitTask(this));
    }

    /**
     * Commit changes.
     */
    final void commitSpeakerData() {
        // Commits only when the current session holds a result; otherwise it only logs.
        if (recognitionSession != null && recognitionSession.isEnrolled()) {
            // Each model is written under a .tmp path and renamed onto its final path; e.g. the
            // acoustic path p is committed from p.tmp.
            String acousticTempPath =
                    AovUtils.getAcousticFilePath(context, "customphrase")
                    + ".tmp";
            String acousticFinalPath =
                    AovUtils.getAcousticFilePath(context, "customphrase");
            String searchTempPath =
                    AovUtils.getSearchFilePath(context, "customphrase")
                    + ".tmp";
            String searchFinalPath =
                    AovUtils.getSearchFilePath(context, "customphrase");
            String legacyAcousticTmpPath = AovUtils.getLegacyAcousticBinPath(context,
                    "customphrase") + ".tmp";
            String legacyAcousticFinalPath = AovUtils.getLegacyAcousticBinPath(context,
                    "customphrase");
            String legacySearchTmpPath = AovUtils.getLegacySearchBinPath(context,
                    "customphrase") + ".tmp";
            String legacySearchFinalPath = AovUtils.getLegacySearchBinPath(context,
                    "customphrase");

            AovUtils.renameFile(acousticTempPath, acousticFinalPath);
            AovUtils.renameFile(searchTempPath, searchFinalPath);
            AovUtils.renameFile(legacyAcousticTmpPath, legacyAcousticFinalPath);
            AovUtils.renameFile(legacySearchTmpPath, legacySearchFinalPath);
            MetricsUploader.getInstance().recordApModels(acousticFinalPath,
                    searchFinalPath);
            MetricsUploader.getInstance().recordEmbeddedModels(legacyAcousticFinalPath,
                    legacySearchFinalPath);

            // A missing installed phrase is only logged; the preference still switches to
            // customphrase.
            if (!AovUtils.isPhraseInstalled(context, "customphrase")) {
                Log.e(logTag, "User data is not available for some reason.");
            }
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("key_phrase", "customphrase");
            prefEditor.apply();
            // The phrase type is UDT only when the enrolled phrase is customphrase; any other
            // phrase, hellomoto included, gets the other label.
            prefEditor
                    .putString(
                            "trainedphrasetype",
                            ("customphrase".equals(phrase)) ? "UDT"
                                    : "OK Google Now");
            prefEditor.apply();

            if (EulaManager.enabled) {
                Log.d(logTag, "New speaker data committed.");
            }

            MetricsUploader.getInstance().recordNewPhraseCommit();
        } else {
            Log.e(logTag, "No enrollment result available yet.");
        }
    }

    /**
     * Handle muting of audio.
     *
     * @param state True to mute device audio, false for unmute.
     */
    final void muteAudio(boolean state) {
        if (EulaManager.enabled) {
            Log.d(logTag, "muteAudioStreams: state=" + state);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Mute and unmute use this same list, so every stream muted at the start of the checks is
        // unmuted at the end.
        int[] streamTypes = {
                AudioManager.STREAM_ALARM,
                AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_RING,
                AudioManager.STREAM_SYSTEM,
        };
        for (int stream : streamTypes) {
            audioManager.setStreamMute(stream, state);
        }
    }

    /**
     * Determine if an error condition has occurred, and reports to the error
     * listener an error of the appropriate type.
     */
    public void reportError() {
        int errorCode = checkEnrollmentConditions();
        // 12 is passed with whatever code the checks found, including 0 when no condition applies.
        listener.onStatusChanged(12, errorCode);
    }

    /**
     * Determine if error condition present during enrollment training.
     * @return Error code, if any. 0 if no error.
     */
    final int checkEnrollmentConditions() {
        // Only the first matching condition is returned, in this order: wired headset 25,
        // AppConfig.btHeadsetConnected 36, music 29, call 30, system stream 31.
        int errorCode = 0;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
            Log.d(logTag, "ERROR: Headset present during enrollment");
            errorCode = 25;
        } else if (AppConfig.btHeadsetConnected) {
            Log.e(logTag, "ERROR : bluetooth hs is connected during enrollment.");
            errorCode = 36;
        } else if (audioManager.isMusicActive()) {
            Log.d(logTag, "ERROR: Music during enrollment");
            errorCode = 29;
        } else {
            TelephonyManager telephoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A ringing phone counts as telephony use, the same as an active call.
            if ((telephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
                    || (telephoneManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
                Log.d(logTag, "ERROR: Telephony active during enrollment");
                errorCode = 30;
            } else if (AudioCallMonitor.isSystemStreamActive()) {
                Log.d(logTag, "ERROR: Alarm active during enrollment");
                errorCode = 31;
            }
        }
        return errorCode;
    }
}
