/*
 * Runs one blocking voice prompt at a time: prompt() shows the view, speaks the phrases, may start
 * listening, then waits on promptLock until a reply arrives. Replies from the spotter, the view,
 * speech completion, abort() and stop() go through finishPrompt, which stores the result prompt()
 * returns, and then notify the waiter; release() sets NEGATIVE directly. Audio blocks reach the
 * spotter and the view through onAudio under spotterLock. The state field lets an abort outlive
 * the prompt it hit: state 1 makes the next prompt return ABORT at once, and state 2 makes it wait
 * and then return ABORT_WAIT.
 */
package com.motorola.audiomonitor.actions.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.motorola.audiomonitor.AudioListener;
import com.motorola.audiomonitor.ControlListener;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

import recognizer.CommandType;
import audio.recognition.AudioRecognizer;

import java.util.List;
import java.util.Locale;

public class VoicePrompter implements AudioListener, ControlListener {

    static final String TAG = "AMonitor."
            + VoicePrompter.class.getSimpleName();

    /**
     * Carries the hide and dispatch timers that are posted and cancelled in this class.
     */
    final Handler handler;

    /**
     * prompt() holds this for its whole run; wait() releases it so the reply paths can enter and
     * notify.
     */
    final Object promptLock = new Object();

    // 0: idle, 1: aborted, 2: abort after the pending prompt finishes
    int state = 0;

    /**
     * NO_PROMPT means idle; isActive() and stop() depend on prompt() resetting it after its wait.
     */
    PromptType promptType = PromptType.NO_PROMPT;
    private VoiceTrigger promptView;
    private long promptTimeoutMs;
    /**
     * Written by finishPrompt and release(), and returned by prompt().
     */
    private ResponseType result;
    private PromptTimerThread promptThread;

    ProgressCallback speakCallback;

    private final Context context;
    private final ResultCallback audioFocus;
    private final SpeechPlayer audioRouting;

    private final Object spotterLock = new Object();
    private final AudioRecognizer spotter;
    /**
     * The spotter is created with the value held here at construction, 16000.
     */
    private int sampleRate = 16000;

    /**
     * Read by SpotterResponseListener; filled once by loadResources.
     */
    String callCommand;
    String cancelCommand;
    String incomingCallCommand;
    private String incomingCallAltCommand;
    String[] readItToMeMatches;
    String[] ignoreMatches;
    String[] composeMatches;
    String[] yesMatches;
    String[] noMatches;

    public VoicePrompter(Context context, Handler handler,
            ResultCallback audioFocus) {
        this.context = context;
        this.handler = handler;
        this.audioFocus = audioFocus;
        audioRouting = new SpeechPlayer(context);
        loadResources();
        // Field initializers, including spotterListener below, run before this body, so the
        // listener is already set when the spotter is built.
        spotter = new AudioRecognizer(sampleRate,
                spotterListener, CommandType.PROMPTER_SPOTTER);
    }

    private final audio.recognition.ResultCallback spotterListener = new SpotterResponseListener(
            this);

    @SuppressLint("Wakelock")
    public ResponseType prompt(PromptType type, long timeout,
            VoiceTrigger view, List phrases, ProgressCallback callback) {
        // NO_PROMPT returns at once without touching the view, audio or state.
        if (type == PromptType.NO_PROMPT) {
            Log.e(TAG, "Invalid arguments for prompter.");
            return ResponseType.RESPONSE_NEGATIVE;
        }
        synchronized (promptLock) {
            // A pending abort is used up here: the caller gets ABORT and state returns to idle
            // without anything being shown.
            if (state == 1) {
                if (EulaManager.enabled) Log.d(TAG, "Abort promptUser");
                state = 0;
                return ResponseType.RESPONSE_ABORT;
            }
            if (state == 2) {
                try {
                    if (EulaManager.enabled) Log.d(TAG, "Abort wait");
                    // Blocks until any notify on promptLock, then reports ABORT_WAIT without
                    // running the prompt.
                    promptLock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Prompt interrupted.");
                }
                state = 0;
                return ResponseType.RESPONSE_ABORT_WAIT;
            }

            promptType = type;
            promptTimeoutMs = timeout;
            promptView = view;
            speakCallback = callback;
            if (promptView != null) {
                promptView.setHandler(handler);
                // The view gets the handler and the reply callback before show, so it can
                // answer straight away.
                promptView.setCallback(userResponseListener);
                if (promptView.isActive()) {
                    promptView.setValueSupplier(sampleRateProvider);
                }
                promptView.show();
            }
            // Keeps the screen bright for at most 60 seconds; if still held, it is released as
            // soon as a reply arrives.
            PowerManager.WakeLock prompt = null;
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                prompt = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, TAG);
                prompt.acquire(60000L);
            }
            if (phrases != null && phrases.size() > 0) {
                // Speech progress goes to speakListener, which can end the prompt once every
                // phrase has been spoken.
                audioRouting.setProgressCallback(speakListener);
                audioRouting.speakAll(phrases);
                if (promptType.category != 0) {
                    handler.postDelayed(hideRunnable,
                            UI_TRANSLATION_TIMEOUT_MS);
                }
            }
            // For other modes, listening starts only when requestAudio() is called.
            if (type.mode == 1) {
                requestAudio();
            }
            try {
                // Releases promptLock while waiting, so handleUserResponse, abort, stop and
                // release can take it, set result and notify.
                promptLock.wait();
            } catch (InterruptedException e) {
                Log.e(TAG, "Prompt interrupted.");
                result = ResponseType.RESPONSE_NEGATIVE;
            }
            // An abort that landed during the wait overrides whatever result finishPrompt stored.
            if (state == 1) {
                Log.e(TAG, "Prompt Aborted.");
                result = ResponseType.RESPONSE_ABORT;
            }
            // Audio focus is given up and promptType reset before returning, so isActive() reads
            // false for callers.
            audioFocus.onResult(false);
            promptType = PromptType.NO_PROMPT;
            if (prompt != null && prompt.isHeld()) {
                prompt.release();
            }
            state = 0;
            return result;
        }
    }

    private AudioRecognizer currentSpotter() {
        AudioRecognizer active = spotter;
        if (spotter == null && EulaManager.enabled) {
            Log.w(TAG, "No suitable spotter found for rate = " + sampleRate);
        }
        return active;
    }

    void updateSpotter(boolean resetNeeded) {
        synchronized (spotterLock) {
            AudioRecognizer active = currentSpotter();
            if (active != null) {
                // requestAudio passes false and only starts the spotter; SpotterResponseListener
                // passes true to restart it.
                if (resetNeeded) {
                    active.stop();
                }
                active.start();
            }
        }
    }

    final void stopSpotter() {
        synchronized (spotterLock) {
            AudioRecognizer active = currentSpotter();
            if (active != null) {
                active.stop();
            }
        }
    }

    private final ProgressCallback speakListener = new SpeakDoneListener(
            this);

    private final StateCallback userResponseListener = new UserResponseListener(
            this);

    private final ValueSupplier sampleRateProvider = new SampleRateProvider(
            this);

    private final SpeechEventListener progressListener = new AbortWaitCallback(
            this);

    public void requestAudio() {
        synchronized (promptLock) {
            // A timeout of zero or less arms no hide timer, so the prompt waits for another reply
            // source.
            if (promptTimeoutMs > 0) {
                handler.postDelayed(hideRunnable, promptTimeoutMs);
            }
            updateSpotter(false);
            if (EulaManager.enabled) Log.d(TAG, "request audio");
            // true asks the audio focus callback for audio; prompt() passes false when it ends.
            audioFocus.onResult(true);
        }
    }

    /**
     * The same 20 second hide delay that SpeakDoneListener re-arms on partial progress.
     */
    private static final long UI_TRANSLATION_TIMEOUT_MS = 20 * 1000;

    final void onSpeakFinished() {
        // Category 1 counts finished speech as acceptance; otherwise mode 2 stops the view and
        // posts timeoutRunnable 550 ms later.
        if (promptType.category == 1) {
            handleUserResponse(ResponseType.RESPONSE_POSITIVE);
        } else if (promptType.mode == 2) {
            handler.postDelayed(timeoutRunnable, 550L);
            promptView.stop();
        }
    }

    private final Runnable timeoutRunnable = new DispatchRunnable(this);

    /**
     * Posted by requestAudio after promptTimeoutMs and after speech starts for non-zero
     * categories; finishPrompt cancels it.
     */
    final Runnable hideRunnable = new UserTimeoutRunnable(this);

    /**
     * Both callers hold promptLock. ABORT_WAIT releases the view. Other replies hide it only
     * for a non-zero category. The stored response is what prompt() returns.
     */
    void finishPrompt(ResponseType response) {
        // A new thread running PollRunnable is started every time a prompt finishes.
        new Thread(new PollRunnable(this)).start();
        audioRouting.cleanUp();
        if (promptView != null) {
            if (response == ResponseType.RESPONSE_ABORT_WAIT) {
                promptView.release();
            } else {
                if (promptType.category != 0) {
                    if (EulaManager.enabled) {
                        Log.d(TAG, "hide");
                    }
                    promptView.hide();
                }
            }
        }
        result = response;
        handler.removeCallbacks(hideRunnable);
    }

    final void handleUserResponse(ResponseType response) {
        if (EulaManager.enabled) Log.d(TAG, "handleUserResponse: " + response);
        synchronized (promptLock) {
            finishPrompt(response);
            // notify wakes the thread waiting in prompt(); with no waiter it does nothing, though
            // finishPrompt has already run.
            promptLock.notify();
        }
    }

    public void clear() {
        if (EulaManager.enabled) Log.d(TAG, "clear");
        // Drops any pending abort so the next prompt runs normally.
        state = 0;
    }

    public void abort() {
        if (EulaManager.enabled) Log.d(TAG, "abort");
        synchronized (promptLock) {
            // If no prompt is waiting, state 1 stays set and the next prompt() returns ABORT at
            // once.
            state = 1;
            finishPrompt(ResponseType.RESPONSE_ABORT);
            promptLock.notify();
        }
    }

    public boolean isAborted() {
        return state == 1;
    }

    /**
     * Ends a waiting prompt with ABORT when its audio goes away. Unlike abort(), no abort is left
     * pending for the next prompt.
     */
    public void stop() {
        if (EulaManager.enabled) Log.d(TAG, "stop");
        synchronized (promptLock) {
            // With no active prompt nothing happens, so state and the view are left as they are.
            if (isActive()) {
                finishPrompt(ResponseType.RESPONSE_ABORT);
                promptLock.notify();
            }
        }
    }

    public boolean isActive() {
        return promptType != PromptType.NO_PROMPT;
    }

    /** The recorder stopped. */
    @Override
    public void onControl() {
        stop();
    }

    @Override
    public boolean onAudio(ProtectedByteBuffer block) {
        synchronized (spotterLock) {
            AudioRecognizer active = currentSpotter();
            if (active != null) {
                active.onAudio(block);
            }
            if (promptView != null && promptView.isActive()) {
                promptView.verify(block);
            }
        }
        return true;
    }

    public void setSampleRate(int rate) {
        synchronized (spotterLock) {
            // The spotter keeps the rate it was built with; the new value reaches the view through
            // sampleRateProvider.
            sampleRate = rate;
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setPromptThread(PromptTimerThread thread) {
        promptThread = thread;
        if (promptThread != null) {
            // The timer thread posts the attach to its own handler, so the listener is set on that
            // thread.
            promptThread.setListener(progressListener);
        }
    }

    public void release() {
        if (promptView != null) {
            promptView.hide();
            if (promptView != null && promptView.isActive()) {
                promptView.setValueSupplier(null);
            }
        }
        synchronized (promptLock) {
            // Wakes a waiting prompt() with NEGATIVE, unless an abort has set state 1, in which
            // case it returns ABORT.
            result = ResponseType.RESPONSE_NEGATIVE;
            promptLock.notify();
        }
        synchronized (spotterLock) {
            // Done under spotterLock so onAudio and updateSpotter cannot use the spotter while it
            // is being released.
            spotter.release();
        }
        audioRouting.cleanUp();
        if (promptThread != null) {
            promptThread.setListener(null);
            promptThread = null;
        }
        // A screen that released its prompter hears no more of the speech it asked for.
        speakCallback = null;
    }

    private void loadResources() {
        Resources resources = context.getResources();
        yesMatches = resources.getStringArray(R.array.prompt_match_yes);
        noMatches = resources.getStringArray(R.array.prompt_match_no);
        // Only the single-phrase commands are lowercased; the match arrays keep the case of their
        // resources.
        cancelCommand = resources.getString(R.string.spotter_cancel)
                .toLowerCase(Locale.getDefault());
        composeMatches = resources
                .getStringArray(R.array.prompt_match_compose);
        ignoreMatches = resources
                .getStringArray(R.array.prompt_match_ignore);
        readItToMeMatches = resources
                .getStringArray(R.array.prompt_match_read_it_to_me);
        // The incoming-call array needs at least two items, or loading throws
        // ArrayIndexOutOfBoundsException.
        String[] incoming = resources.getStringArray(R.array.commands_incoming_call);
        incomingCallCommand = incoming[0];
        incomingCallAltCommand = incoming[1];
        callCommand = resources.getString(R.string.spotter_call)
                .toLowerCase(Locale.getDefault());
    }
}
