/*
 * Runs the hotword session state machine on its own handler thread: most callbacks only post a
 * task to workHandler, and those tasks call setState, handlePhraseTrigger, handleSpeechEnd or
 * updateAudioRoute there. startRecognition builds the trigger sources, recognizer module, speech
 * detector, prompter and recognition thread, and stopRecognition tears them down. A session starts
 * when a trigger is accepted in PHRASE_DETECT, moves to SPEECH_DETECT (possibly through
 * PROMPT_PROGRESS), reaches ACTION_PROGRESS when speech long enough ends, and returns to
 * PHRASE_DETECT through finishRecognition, which rebuilds the recognizer and reports metrics.
 * Hardware mode drives a DspController; plugin mode takes its engine, recognizer config and
 * detector from the plugin host.
 */
package com.motorola.audiomonitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.voice.actions.ActionThreadListener;
import app.voice.actions.DeviceStateCheck;
import app.voice.actions.RecognitionThread;
import app.monitor.AskManager;
import bluetooth.headset.ScoEnabler;
import report.Stats;

import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.CallStateCallback;
import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.GreetingProvider;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.PromptTimerThread;
import com.motorola.audiomonitor.actions.utils.ResultCallback;
import com.motorola.audiomonitor.actions.utils.SpeechEventListener;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.livetest.LiveTestState;
import com.motorola.audiomonitor.pluginservice.SttResultReporter;
import com.motorola.audiomonitor.service.AudioMonitorController;
import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.uis.ActionListener;
import com.motorola.audiomonitor.uis.HeadsetStubActivity;
import com.motorola.audiomonitor.uis.SpeakNowAdapter;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.DelayedRunner;
import com.motorola.audiomonitor.xclock.XClockTrigger;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The hotword recognition state machine.
 * The audio is analyzed for speech beginning and end.  Once speech end is detected, the
 * phrase is sent to the recognizer.
 */
public class RecogController extends HandlerThread implements VoiceTriggerListener,
        ModeListener, ResultCallback, ActionListener, LevelCallback {

    /**
     * Package-visible so the listener and task classes log under the same tag.
     */
    static final String logTag = "AMonitor." + RecogController.class.getSimpleName();

    private static final long releaseDate = new GregorianCalendar(2014, 8, 30).getTimeInMillis();
    // Until this time the trigger suspension toast is also shown in non-debug builds.
    private static final long toastSuppressUntil = releaseDate;

    // Represents the state of the recording and recognition process
    RecogState state;

    /**
     * Exactly one of hwController and pluginHost is set by each constructor; the other is null and
     * selects the mode for every later branch.
     */
    private final DspController hwController;
    final SttResultReporter pluginHost;

    /**
     * mainHandler is bound to the constructing thread's looper and backs the prompter and device
     * state check; workHandler runs on this thread and serializes all state tasks.
     */
    private final Handler mainHandler;
    final Handler workHandler;

    Context appContext;

    /**
     * Replaced on every finishRecognition, and swapped for a plain AudioRecorder when motoTrigger
     * fires, so callers must not cache it.
     */
    VoconRecogModule recognizerController;
    private RecordingControl speechDetector;

    private RecognitionThread phraseRecognizer;
    private VoicePrompter audioSession;
    private PromptTimerThread promptSession;
    /**
     * Created in startRecognition; scheduled when speech detection starts and cancelled when
     * SPEECH_DETECT is left.
     */
    DelayedRunner timeoutTimer;
    SpeakNowAdapter uiController;
    private AskManager callStateMonitor;

    private RecordingLifecycle dspTrigger;
    ScoEnabler bluetoothTrigger;
    HeadsetVoiceTrigger wiredTrigger;
    private VoiceTrigger motoTrigger;
    /**
     * The source that owns the active session, or null while idle; the first accepted trigger wins
     * and later sources are reset.
     */
    RecordingLifecycle currentTrigger;

    /**
     * Only created when lockScreenEnabled, not in plugin mode and with EulaManager.enabled; every
     * use is null-guarded.
     */
    private KeyPhraseBufferListener debugRecorder;

    /**
     * Each adapter turns a callback from another component into a task posted to workHandler.
     */
    private final ControlListener recordingListener = new RecordingStopListener(this);
    private final ActionThreadListener actionListener = new ActionCompletedListener(this);
    private final SpeechEventListener promptListener = new ActionStateListener(this);
    private final CallStateCallback callListener = new CallStateListener(this);

    /**
     * Constructor for hardware control mode
     */
    public RecogController(Context context, DspController hwController) {
        // Hardware mode constructor.
        super(RecogController.class.getSimpleName());

        if (EulaManager.enabled) {
            Log.d(logTag, "RecogController : HW Control");
        }

        // Handler() binds to the looper of the calling thread, so the constructor must run on a
        // thread that has one.
        mainHandler = new Handler();
        callStateMonitor = null;
        currentTrigger = null;
        state = RecogState.PHRASE_DETECT;

        this.hwController = hwController;
        this.pluginHost = null;

        // start must precede getLooper, which waits for the started thread to prepare its looper
        // and returns null for an unstarted thread.
        start();
        // create workHandler after handler thread is running
        workHandler = new Handler(getLooper());
        initContext(context);
    }

    /**
     * Constructor for plugin mode
     */
    public RecogController(Context context, SttResultReporter pluginHost) {
        // Plugin mode constructor; mirrors the hardware one with the mode fields swapped.
        super(RecogController.class.getSimpleName());

        if (EulaManager.enabled) {
            Log.d(logTag, "RecogController : Plugin mode");
        }

        mainHandler = new Handler();
        callStateMonitor = null;
        currentTrigger = null;
        state = RecogState.PHRASE_DETECT;

        this.hwController = null;
        this.pluginHost = pluginHost;

        start();
        // create workHandler after handler thread is running
        workHandler = new Handler(getLooper());
        // pluginHost and workHandler are assigned before initContext because initContext reads
        // them.
        initContext(context);
    }

    /**
     * Stores the context and initializes shared helpers, passing workHandler to GreetingProvider,
     * so it must run after workHandler exists.
     */
    private void initContext(Context context) {
        appContext = context;
        AudioCallMonitor.init(context);
        GreetingProvider.init(context, workHandler);

        // When the plugin host reports hasBitTwo no SpeakNowAdapter is created; every later
        // uiController use checks for null.
        if (pluginHost != null && pluginHost.host != null && pluginHost.host.hasBitTwo()) {
            uiController = null;
        } else {
            uiController = SpeakNowAdapter.init(context, this);
        }
    }

    /**
     * Runs on the caller's thread, not posted, and simply forwards the level to the UI when one
     * exists.
     */
    @Override
    public void onThresholdChanged(int level) {
        if (uiController != null) {
            uiController.postNoiseLevel(level);
        }
    }

    /** Posts a start task to the worker thread. */
    @Override
    public void onActivate() {
        // The start task runs on the worker thread, keeping setup on the same thread as all state
        // changes.
        workHandler.post(new RecognizerStartTask(this));
    }

    /** Initiate recording and recognition. */
    /* package */ void startRecognition() {
        // The trigger source must exist before dspTrigger.arm() below. initRecognizer
        // must run before recognizerController is used.
        initTriggerSource(PreferenceManager.getDefaultSharedPreferences(appContext).getString("key_phrase",
                "customphrase"));
        // The trigger source is created first, then the detector and recognizer, since later steps
        // register listeners on them.
        speechDetector = createSpeechDetector();

        initRecognizer();

        // Completion of the device state check reaches actionListener, which posts
        // ActionCompletedTask back to the worker.
        DeviceStateCheck stateCheck = new DeviceStateCheck(appContext,
                new Handler(mainHandler.getLooper()));
        stateCheck.setListener(actionListener);

        audioSession = new VoicePrompter(appContext, new Handler(mainHandler.getLooper()),
                this);

        phraseRecognizer = new RecognitionThread(appContext, stateCheck, audioSession, pluginHost);
        KeyguardUnlocker.init(appContext, audioSession);

        callStateMonitor = AskManager.getInstance();
        callStateMonitor.register(appContext);

        // Starts the recognizer with no audio listeners; prepareSpeechDetect adds the detector per
        // session.
        recognizerController.clearAudioListeners();
        AovUtils.setComponentEnabled(true, appContext,
                HeadsetStubActivity.class);

        // Each external trigger singleton reports to this controller, so handlePhraseTrigger can
        // compare the source against these fields.
        bluetoothTrigger = ScoEnabler.getInstance(appContext);
        bluetoothTrigger.setListener(this);

        wiredTrigger = HeadsetVoiceTrigger.getInstance(appContext);
        wiredTrigger.setListener(this);

        motoTrigger = VoiceTrigger.getInstance(appContext);
        motoTrigger.setListener(this);

        // State is forced to PHRASE_DETECT before the DSP source is armed so the first trigger is
        // accepted.
        state = RecogState.PHRASE_DETECT;
        dspTrigger.arm();
        speechDetector.start();

        if (AppConfig.lockScreenEnabled) {
            if (pluginHost == null) {
                if (EulaManager.enabled) {
                    debugRecorder = new KeyPhraseBufferListener();
                }
            }
        }

        // The timer posts RecognitionTimeoutTask to workHandler when it fires.
        createTimeoutTimer();
        AudioCallMonitor.getInstance().addCallStateListener(callListener);
    }

    /** Posts a restart task to the worker thread after one second. */
    /* package */ void restartAfterDelay() {
        // Delay is one second in Handler milliseconds; the restart is scheduled on the worker
        // thread.
        workHandler.postDelayed(new RecognizerRestartTask(this), 1000);
    }

    /* package */ void stopRecognition() {
        if (EulaManager.enabled) {
            Log.d(logTag, "onStop");
        }

        // Teardown runs roughly in reverse of startRecognition; each field is nulled so a repeated
        // stop skips already released parts.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        ScoEnabler.destroy();
        bluetoothTrigger = null;

        AovUtils.setComponentEnabled(false, appContext,
                HeadsetStubActivity.class);

        HeadsetVoiceTrigger.destroy();
        wiredTrigger = null;

        VoiceTrigger.release();
        motoTrigger = null;

        // The active source is reset and audio focus abandoned before the recognizer module is
        // released.
        clearTriggerSource();
        releaseRecognizer();

        // The DSP source is disarmed and told it stopped before the reference is dropped.
        if (dspTrigger != null) {
            dspTrigger.disarm();
            dspTrigger.onStopped();
            dspTrigger = null;
        }

        if (speechDetector != null) {
            speechDetector.stopRecording();
            speechDetector = null;
        }

        if (audioSession != null) {
            audioSession.release();
            audioSession = null;
        }

        if (uiController != null) {
            uiController.dismiss();
        }

        if (phraseRecognizer != null) {
            phraseRecognizer.shutdown();
            phraseRecognizer = null;
        }

        if (callStateMonitor != null) {
            callStateMonitor.unregister();
            callStateMonitor = null;
        }

        // In plugin mode the host's engine and registry outlive this controller, so their
        // listeners are cleared instead of releasing them.
        if (pluginHost != null) {
            pluginHost.engine.setListener((VoiceTriggerListener) null);
            if (null != pluginHost.registry) {
                pluginHost.registry.setListener((LevelCallback) null);
            }
        }

        if (debugRecorder != null) {
            debugRecorder.cleanup();
            debugRecorder = null;
        }

        // An AssertionError from obtaining or releasing the unlocker is swallowed so the remaining
        // teardown still runs.
        try {
            KeyguardUnlocker.getInstance().release();
        } catch (AssertionError ignored) {
        }

        AudioCallMonitor.getInstance().removeCallStateListener(callListener);
        ContactResolver.releaseRanker();
    }

    @Override
    public void onDeactivate() {
        // The shutdown task is queued behind any pending worker tasks.
        workHandler.post(new ShutdownTask(this));

        try {
            // join blocks the calling thread until this handler thread ends; interruption is
            // ignored and cleanup continues.
            join();
        } catch (InterruptedException ignored) {
        }

        // UI, prompt session and shared monitors are released on the calling thread after the
        // worker is done.
        if (uiController != null) {
            uiController.release(this);
            uiController = null;
        }

        releaseActionSession();
        AudioCallMonitor.getInstance().release();
        GreetingProvider.getInstance().release();
    }

    @Override
    public void onReset() {
        if (EulaManager.enabled) {
            Log.d(logTag, "BeginningOfSpeech");
        }

        // Logged as beginning of speech; handling runs as a posted EnrollmentCompleteTask.
        workHandler.post(new EnrollmentCompleteTask(this));
    }

    @Override
    public void onScaleChanged(float duration) {
        if (EulaManager.enabled) {
            Log.d(logTag, "onEndOfSpeech: phraseDuration=" + duration);
        }

        // The value is logged as the phrase duration and forwarded to the worker in a
        // LevelUpdateTask.
        workHandler.post(new LevelUpdateTask(this, duration));
    }

    /**
     * Submits a finished phrase for recognition; speech end events outside SPEECH_DETECT only
     * record the metric.
     */
    void handleSpeechEnd(float phraseDuration) {
        MetricsUploader.getInstance().recordEndOfSpeech();

        if (state == RecogState.SPEECH_DETECT) {

            // Phrases under 1000 are dropped without a state change, so a duration of 800 leaves
            // SPEECH_DETECT and its timeout running.
            if (phraseDuration < 1000.0f) {
                // Discard speech that is too short
                if (EulaManager.enabled) {
                    Log.d(logTag, "Ignoring too short audio: len=" + phraseDuration);
                }
            } else {
                // The pending buffers are submitted with a 16000 sample rate and the prompt
                // session, then ACTION_PROGRESS cancels the timeout and counts a command.
                int sampleRate = 16000;
                audioSession.setSampleRate(sampleRate);
                audioSession.setPromptThread(promptSession);
                phraseRecognizer.submit(speechDetector.getPendingBuffers(), sampleRate, phraseDuration);
                setState(RecogState.ACTION_PROGRESS);

                if (AppConfig.headsetAovEnabled) {
                    // With headsetAovEnabled the Bluetooth headset gets command 0 once the command
                    // is submitted.
                    bluetoothTrigger.sendCommand((byte) 0);
                }
            }
        }
    }

    /**
     * Posts a reset of the given trigger source to the worker thread.
     */
    private void resetTrigger(RecordingLifecycle src) {
        // Posting rather than resetting inline keeps the reset after any work already queued on
        // the worker.
        workHandler.post(new TriggerResetTask(this, src));
    }

    /**
     * Posts the phrase-spotted event to the worker thread.
     */
    @Override
    public void onTriggerScore(float score, RecordingLifecycle src) {
        if (EulaManager.enabled) {
            Log.d(logTag, "onPhraseSpotted: score=" + score);
        }

        // Only logs on the caller's thread; the decision runs later in handlePhraseTrigger on the
        // worker.
        workHandler.post(new PhraseSpotTask(this, score, src));
    }

    /**
     * Do further processing when we see a trigger
     */
    /* package */ void handlePhraseTrigger(float score, RecordingLifecycle src) {
        Context context = appContext;

        // Three rejections come first: an armed clock trigger, a DSP source while
        // headsetAovEnabled, or an active call, ring, system stream or voice source; each is
        // recorded, counted as ignored and the source reset.
        if (XClockTrigger.isTriggerArmed()) {
            Log.i(logTag, "mimeNiaTrigger armed, ignoring DSP trigger");

            // The toast shows in debug builds, or in any build before toastSuppressUntil.
            if (EulaManager.enabled || System.currentTimeMillis() < toastSuppressUntil) {
                Toast.makeText(context, context.getString(R.string.dsp_trigger_suspended),
                    Toast.LENGTH_LONG).show();
            }

            MetricsUploader.getInstance().recordClockBlocked();
            Stats.increment(context, "ignored_dsp_triggers");
            resetTrigger(src);

        } else if (AppConfig.headsetAovEnabled &&
                src instanceof AudioMonitorController) {
            if (EulaManager.enabled) {
                Log.d(logTag, "Recognizer :: DspKeyPhraseRecognizer && xEar is connected, return back");
            }

            MetricsUploader.getInstance().recordIgnoredDspTrigger();
            Stats.increment(context, "ignored_dsp_triggers");
            resetTrigger(src);

        } else if (AudioCallMonitor.getInstance().isInCall()
                   || AudioCallMonitor.getInstance().isRinging()
                   || AudioCallMonitor.isSystemStreamActive()
                   || AudioCallMonitor.isVoiceSourceActive()) {
            if (EulaManager.enabled) {
                Log.d(logTag, "Ignoring Trigger; Calling:" + AudioCallMonitor.getInstance().isInCall() +
                      " Ringing:" + AudioCallMonitor.getInstance().isRinging() +
                      " Alarming:" + AudioCallMonitor.isSystemStreamActive() +
                      " VRActive:" + AudioCallMonitor.isVoiceSourceActive());
            }

            MetricsUploader.getInstance().recordIgnoredDspTrigger();
            Stats.increment(context, "ignored_dsp_triggers");
            resetTrigger(src);

        } else {
            // Acceptance path: the debug recorder's second channel is detached before a new
            // session configures it again.
            if (debugRecorder != null) {
                recognizerController.clearSecondChannelListeners();
            }

            // For motoTrigger the recognizer module is replaced by a plain AudioRecorder; the next
            // finishRecognition restores the normal one.
            if (src == motoTrigger) {
                // Replace the recognizer module with a plain recorder for this source
                releaseRecognizer();
                recognizerController = new AudioRecorder();
                recognizerController.addControlListener(recordingListener);
            }

            // Another source already owns the session, so this one is reset and the active session
            // continues.
            if (currentTrigger != null) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "Trigger source not null; resetting");
                }

                resetTrigger(src);
            } else {
                currentTrigger = src;

                // The source is claimed even outside PHRASE_DETECT; only in PHRASE_DETECT does a
                // session actually start.
                if (state == RecogState.PHRASE_DETECT) {
                    MetricsUploader.getInstance().recordSpot(score);
                    Stats.increment(context, "triggers");

                    // Normally speech detection starts at once; when detectTalkback reports true
                    // the session waits in PROMPT_PROGRESS with a prompt timer created after the
                    // state change.
                    if (!AudioCallMonitor.detectTalkback(appContext)) {
                        setState(RecogState.SPEECH_DETECT);
                    } else {
                        MetricsUploader.getInstance().recordAccessibilityEnabled();
                        setState(RecogState.PROMPT_PROGRESS);
                        promptSession = new PromptTimerThread(appContext,
                                promptListener, AovUtils.isScreenOn(appContext));
                    }

                    // AppConfig.bluetoothTriggered is global and rewritten on every accepted trigger.
                    // It is true only for the Bluetooth source.
                    if (currentTrigger == bluetoothTrigger) {
                        AppConfig.bluetoothTriggered = true;
                        MetricsUploader.getInstance().recordBtTrigger();
                        Stats.increment(context, "bt_triggers");
                    } else if (currentTrigger == wiredTrigger) {
                        AppConfig.bluetoothTriggered = false;
                        MetricsUploader.getInstance().recordWiredHsTrigger();
                        Stats.increment(context, "wired_triggers");
                    } else if (currentTrigger == motoTrigger) {
                        AppConfig.bluetoothTriggered = false;
                        MetricsUploader.getInstance().recordMotoTrigger();
                        Stats.increment(context, "moto_triggers");
                    } else {
                        AppConfig.bluetoothTriggered = false;
                        Stats.increment(context, "dsp_triggers");
                    }
                } else {
                    Log.w(logTag, "Trigger ignored");
                }
            }
        }
    }

    /**
     * Posts the phrase-spot cancellation to the worker thread.
     */
    @Override
    public void onTriggerResult(RecordingLifecycle src) {
        if (EulaManager.enabled) {
            Log.d(logTag, "onCancelPhraseSpot");
        }

        // The cancel is posted so CancelPhraseTask can check ownership on the worker thread.
        workHandler.post(new CancelPhraseTask(this, src));
    }

    /**
     * Ends a session and returns to PHRASE_DETECT; recognized is true only when leaving
     * ACTION_PROGRESS, false for timeouts, cancels and prompt failures.
     */
    private void finishRecognition(final boolean recognized) {
        state = RecogState.PHRASE_DETECT;

        // Rebuilding the module drops the listeners added for this session and undoes a
        // motoTrigger swap.
        releaseRecognizer();
        initRecognizer();

        recognizerController.clearAudioListeners();
        recognizerController.clearSecondChannelListeners();
        releaseActionSession();

        if (recognizerController != null) {
            recognizerController.pause();
        }

        // Resets the owning source and clears currentTrigger, so the next trigger can be accepted.
        clearTriggerSource();

        if (uiController != null) {
            uiController.dismiss();
        }

        // Only unsuccessful endings get the no-input tone.
        if (!recognized) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
        }

        if (hwController != null) {
            MetricsUploader.getInstance().recordNoise(hwController.getNoiseEstimate(1));
            MetricsUploader.getInstance().recordDspVersion(hwController.getDspVersion());
            MetricsUploader.getInstance().recordNoiseModes(hwController.getNoiseModes());

            // Noise details are recorded only when the buffer has at least three values; shorter
            // or null buffers are skipped.
            short[] tmp = hwController.getAudioBuffer(1);
            if (tmp != null && tmp.length >= 3) {
                MetricsUploader.getInstance().recordNoiseDetails(tmp[0], tmp[1], tmp[2]);
            }
        }

        // The prompt thread is detached from the prompter before the session is cancelled and the
        // prompter aborted.
        audioSession.setPromptThread(null);
        releaseActionSession();
        audioSession.abort();

        if (pluginHost == null && debugRecorder != null) {
            MetricsUploader.getInstance().recordGoodTrigger(debugRecorder.getBuffers());
        }

        // Audio uploads only happen in hardware mode with a detector that is still active.
        if (pluginHost == null && speechDetector != null && speechDetector.isActive()) {
            String cmd = MetricsUploader.getInstance()
                    .getLocalCommand();

            if (TextUtils.isEmpty(cmd)) {
                cmd = "unknown";
            }

            // A null or empty local command becomes unknown, so the tag is the locale tag, an
            // underscore, then the command.
            String tag = AppConfig.localeTag + "_" + cmd;
            ArrayList normal = new ArrayList<>();
            int idx[] = speechDetector.collectBuffers(normal);

            // Recognized sessions upload full and trimmed buffers with their indexes; aborted ones
            // upload both without indexes.
            if (recognized) {
                MetricsUploader.getInstance().recordNormalTrigger(normal, tag, idx);

                ArrayList trimmed = new ArrayList<>();
                idx = speechDetector.collectTrimmedBuffers(trimmed);
                MetricsUploader.getInstance().recordNormalTrimmedTrigger(trimmed, tag, idx);

                if (LiveTestState.liveTestMode) {
                    MetricsUploader.getInstance().uploadLiveTest();
                }
            } else {
                MetricsUploader.getInstance().recordAborted(normal, tag);
                ArrayList trimmed = new ArrayList<>();
                speechDetector.collectTrimmedBuffers(trimmed);
                MetricsUploader.getInstance().recordAbortedTrimmed(trimmed, tag);
            }
        }

        // Only EndOfSpeechDetector provides speech bounds; a plugin detector skips this metric.
        if (speechDetector instanceof EndOfSpeechDetector) {
            MetricsUploader.getInstance().recordSpeechTime(((EndOfSpeechDetector)speechDetector).getSpeechBounds());
        }

        MetricsUploader.getInstance().recordRecognitionResult();
        MetricsUploader.getInstance().recordUnlock();
    }

    /**
     * Resets prompter, recognition thread, UI and detector buffers for a new session; playTone is
     * true for external sources and for the prompt path.
     */
    private void prepareSpeechDetect(boolean playTone) {
        audioSession.clear();

        if (phraseRecognizer != null) {
            phraseRecognizer.reset();
        }

        // Audio listeners are cleared first and the detector re-added after, so the detector is
        // the only audio listener when detection starts.
        recognizerController.clearAudioListeners();

        if (uiController != null) {
            uiController.reset();

            if (playTone) {
                uiController.notifyShown();
            } else {
                uiController.resetDeadline();
            }
        }

        if (speechDetector instanceof EndOfSpeechDetector) {
            recognizerController.addAudioListener((EndOfSpeechDetector)speechDetector);
        }

        speechDetector.discardBuffers();
        speechDetector.clearBuffers();

        // With playTone the detector finishes its current recording, flushing audio captured
        // before the prompt.
        if (playTone) {
            if (EulaManager.enabled) {
                Log.d(logTag, "prepareSpeechDetect dropAudioBuffer flush");
            }

            speechDetector.finishRecording();
        }

        // The debug recorder is re-attached to the second channel with empty buffers for this
        // session.
        if (debugRecorder != null) {
            recognizerController.addSecondChannelListener(debugRecorder);
            debugRecorder.clearBuffers();
        }
    }

    /**
     * Plays the prompt tone via computePromptDelay and returns its delay, for example 1000 when
     * the tone reports 300.
     */
    private long playPromptAndGetDelay(boolean playTone) {
        long timeoutDelay = computePromptDelay(playTone);

        if (uiController != null) {
            uiController.resetDeadline();
        }

        return timeoutDelay;
    }

    /**
     * Enters SPEECH_DETECT; a positive timeout is applied as the detector's start offset and added
     * to the UI deadline and the timeout timer.
     */
    private void startSpeechDetect(long timeout, boolean playTone) {
        state = RecogState.SPEECH_DETECT;

        if (timeout > 0) {
            if (EulaManager.enabled) {
                Log.d(logTag, "drop audio buffer duration= " + timeout);
            }

            speechDetector.setStartOffset(timeout);
        }
        if (uiController != null) {
            uiController.postDeadline(timeout);
            recognizerController.addControlListener(uiController);
        }

        // With a 1000 delay and a shortTimeoutMs of 5000, the timeout fires after 6000.
        timeoutTimer.schedule(AppConfig.shortTimeoutMs + timeout);
    }

    /**
     * Enters PROMPT_PROGRESS: the detector finishes its recording and the UI stops receiving
     * recognizer control events.
     */
    private void startPromptProgress() {
        state = RecogState.PROMPT_PROGRESS;

        if (speechDetector != null) {
            speechDetector.finishRecording();
        }

        if (uiController != null) {
            uiController.notifyShown();
            recognizerController.removeControlListener(uiController);
        }
    }

    /* package */ void setState(RecogState newState) {
        // Switches on the current state; any transition not listed below leaves state unchanged,
        // so repeated or out-of-order requests are ignored.
        switch (state) {
            case PHRASE_DETECT:
                if (newState == RecogState.SPEECH_DETECT) {
                    // The music delay is used as-is in plugin mode; otherwise it is replaced by
                    // the prompt tone delay.
                    long timeoutDelay = AudioCallMonitor.getInstance().getMusicDelay();

                    prepareSpeechDetect(isExternalTrigger());

                    if (pluginHost == null) {
                        MetricsUploader.getInstance().recordBeepPrompt();
                        timeoutDelay = playPromptAndGetDelay(isExternalTrigger());
                    }

                    configureRecorder();
                    startSpeechDetect(timeoutDelay, false);
                } else if (newState == RecogState.PROMPT_PROGRESS) {
                    // The prompt path flushes buffers with playTone set and starts the recorder
                    // before waiting in PROMPT_PROGRESS.
                    prepareSpeechDetect(true);
                    configureRecorder();
                    startPromptProgress();
                }
                break;

            case SPEECH_DETECT:
                if (newState == RecogState.PHRASE_DETECT) {
                    // Every exit from SPEECH_DETECT cancels the timeout first so it cannot fire
                    // into the next state.
                    timeoutTimer.cancel();
                    finishRecognition(false);
                } else if (newState == RecogState.ACTION_PROGRESS) {
                    timeoutTimer.cancel();
                    // Set directly, since no session cleanup is needed; the session ends later
                    // from ACTION_PROGRESS.
                    state = newState;
                    Stats.increment(appContext, "commands");
                } else if (newState == RecogState.PROMPT_PROGRESS) {
                    timeoutTimer.cancel();
                    startPromptProgress();
                }
                break;

            case PROMPT_PROGRESS:
                if (newState == RecogState.PHRASE_DETECT) {
                    finishRecognition(false);
                } else if (newState == RecogState.SPEECH_DETECT) {
                    // Leaving the prompt plays the prompt tone again and passes true so the UI
                    // records it as shown.
                    long timeoutDelay = computePromptDelay(isExternalTrigger());
                    startSpeechDetect(timeoutDelay, true);
                }
                break;

            case ACTION_PROGRESS:
                // Only a return to PHRASE_DETECT leaves ACTION_PROGRESS, and it ends the session
                // as recognized.
                if (newState == RecogState.PHRASE_DETECT) {
                    finishRecognition(true);
                }
                break;
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "Current: " + state);
        }
    }

    /**
     * Posts an output route change to the worker thread.
     */
    @Override
    public void onResult(boolean bluetoothMode) {
        workHandler.post(new OutputChangeTask(this, bluetoothMode));
    }

    /* package */ void updateAudioRoute(boolean bluetoothMode) {
        // The prompter listens to recognizer audio only in Bluetooth mode during an action; any
        // other combination removes it.
        if (bluetoothMode && state == RecogState.ACTION_PROGRESS) {
            recognizerController.addAudioListener(audioSession);
        } else {
            recognizerController.removeAudioListener(audioSession);
        }
    }

    private void createTimeoutTimer() {
        timeoutTimer = new DelayedRunner(workHandler, new RecognitionTimeoutTask(this));
    }

    @Override
    public void onReady() {
        if (EulaManager.enabled) {
            Log.d(logTag, "Cancel by User");
        }

        // Logged as a user cancel; posts UserCancelTask to the worker.
        workHandler.post(new UserCancelTask(this));
    }

    @Override
    public void onError() {
        if (EulaManager.enabled) {
            Log.d(logTag, "onFatalError");
        }

        // Handled by FatalErrorTask, which stops the monitor service.
        workHandler.post(new FatalErrorTask(this));
    }

    /**
     * Plugin mode uses the host's engine as the DSP source and registers this controller on it;
     * hardware mode builds an AudioMonitorController around hwController.
     */
    private void initTriggerSource(final String actionSource) {
        if (pluginHost != null) {
            dspTrigger = pluginHost.engine;
            pluginHost.engine.setListener(this);
        } else {
            dspTrigger = new AudioMonitorController(appContext,
                    hwController, this);
        }
    }

    /**
     * Always registers recordingListener, so a stopped recording on any module schedules a restart
     * one second later.
     */
    private RecogEvents initRecognizer() {
        if (pluginHost != null) {
            recognizerController = pluginHost.config;
        } else {
            recognizerController = new AudioRecorder(hwController, true);
        }

        recognizerController.addControlListener(recordingListener);

        return null;
    }

    /**
     * Null-safe; clears every listener set before dropping the module.
     */
    private void releaseRecognizer() {
        if (recognizerController != null) {
            recognizerController.clearAudioListeners();
            recognizerController.clearControlListeners();
            recognizerController.clearAllListeners();
            recognizerController = null;
        }
    }

    /**
     * Plugin mode uses the host registry when present and registers this controller on it;
     * otherwise an EndOfSpeechDetector, the only detector type that gets recognizer audio.
     */
    private RecordingControl createSpeechDetector() {
        RecordingControl engine;

        if (pluginHost != null && pluginHost.registry != null) {
            pluginHost.registry.setListener(this);
            engine = pluginHost.registry;
        } else {
            engine = new EndOfSpeechDetector(this);
        }

        return engine;
    }

    /**
     * Audio focus is requested for every source except Bluetooth, matching the abandon in
     * clearTriggerSource.
     */
    private void configureRecorder() {
        if (currentTrigger != bluetoothTrigger) {
            AudioFocusHelper.requestAudioFocus(appContext);
        }

        // External headset sources resume at a fixed position with a 16000 rate and recording
        // inactive; other owned sessions resume normally, and with no owner nothing starts.
        if (isExternalTrigger()) {
            recognizerController.setRecordingActive(false);
            if (currentTrigger == bluetoothTrigger) {
                recognizerController.resumeAt(1, 16000);
            } else {
                recognizerController.resumeAt(6, 16000);
            }
        } else if (currentTrigger != null) {
            recognizerController.setRecordingActive(
                    AppConfig.lockScreenEnabled);
            recognizerController.resume();
        }
    }

    /**
     * True when the owner is the Bluetooth or wired headset source; it compares references only.
     */
    private boolean isExternalTrigger() {
        return currentTrigger == bluetoothTrigger || currentTrigger == wiredTrigger;
    }

    /**
     * Focus is abandoned even when no source owns the session.
     */
    private void clearTriggerSource() {
        if (currentTrigger != null) {
            currentTrigger.reset();
            currentTrigger = null;
        }

        AudioFocusHelper.abandonAudioFocus(appContext);
    }

    /**
     * Null-safe and idempotent, which is why finishRecognition can call it twice.
     */
    private void releaseActionSession() {
        if (promptSession != null) {
            promptSession.cancel();
            promptSession = null;
        }
    }

    /**
     * Returns 700 plus the value from TonePlayer.play; for example, a play result of 300 gives
     * 1000. headsetAovEnabled forces the standard prompt tone.
     */
    private long computePromptDelay(boolean external) {
        if (AppConfig.headsetAovEnabled) {
            external = false;
        }

        return 700 + TonePlayer.getInstance().play(external?R.string.bluetooth_triggered:R.string.tone_prompt);
    }

    /**
     * Only logs finalization in debug builds after the superclass call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (EulaManager.enabled) {
            Log.d(logTag, "finalize");
        }
    }

    /**
     * Runs on the caller's thread; the frame count times 10 becomes the detector's end offset, so
     * 30 frames gives 300.
     */
    @Override
    public void onTriggerError(int frames) {
        speechDetector.setEndOffset(frames * 10L);
    }
}
