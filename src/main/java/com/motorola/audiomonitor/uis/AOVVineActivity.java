/*
 * Runs one voice exchange described by an AskConfigParams carried in the launch extras. onResume
 * takes a timed screen wake lock, loads the config and ring views, and posts the config's audio
 * prompt to promptHandler. When the prompt reports it is complete, a speak-only config dispatches
 * an empty Utterance and finishes. Otherwise a reply timeout is armed, listening starts and the UI
 * moves to the listening state. Results cancel the timeout, and empty results or errors restart
 * listening. onPause releases the lock, cancels the timeout and timer and stops the recognizer, so
 * each resume runs the exchange again.
 */
package com.motorola.audiomonitor.uis;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.monitor.AskManager;
import app.monitor.Utterance;
import app.voice.actions.VoiceCommand;
import app.speech.AskConfigParams;

public class AOVVineActivity extends TTMActivity implements ProgressCallback {

    protected static final String logTag = ("AMonitor." + AOVVineActivity.class.getSimpleName());
    /**
     * Read in onProgress: while it is at most 1, a finished prompt leads to listening; above 1 the
     * activity finishes instead.
     */
    protected int speakAttempts = 0;
    private PowerManager.WakeLock wakeLock;
    private String lastPrompt;
    ImageView circleIcon;
    ProgressBar progressBar;
    ImageView cancelIcon;
    protected int stage;
    protected Handler timeoutHandler;
    private final View.OnTouchListener touchListener = new CancelTouchListener(this);
    private final long promptTimeout = 5000;
    protected AskConfigParams config;
    ArrayList results;
    private ResponseType response;
    private final long pollInterval = 1000;
    private Timer timer;

    /**
     * Posted in onProgress. It is removed in cleanUp and as soon as any recognition result
     * arrives.
     */
    protected Runnable timeoutRunnable = new TimeoutRunnable(this);

    @Override
    protected void onResume() {
        super.onResume();
        stopPhoneListening();
        // loadConfig must run before speakText because it sets lastPrompt. Every resume speaks the
        // prompt again.
        loadConfig();

        speakText(lastPrompt);
    }

    protected void speakText(final String audioString) {
        logDebug("whatsapp speak text =" + audioString);
        promptHandler.post(new ConfirmVineRunnable(this, audioString));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aov_vine_view);
        logDebug("entered onCreate");
    }

    // Wake lock timeout of 3 minutes
    private void stopPhoneListening() {

        // Releasing first means a repeated resume does not leave an earlier lock held with no
        // reference to it.
        releaseWakeLock();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, logTag);
        wakeLock.acquire(180000L);
        if (EulaManager.enabled) {
            Log.d(logTag, "acquire wakelock");
        }
    }

    private void loadConfig() {
        // The launching intent must carry extras with this key. Otherwise getExtras() or
        // config.toString() below throws.
        config = (AskConfigParams) getIntent().getExtras().getSerializable("aov_vine_config_params");
        logDebug(config.toString());
        lastPrompt = config.getAudioString();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelIcon = (ImageView) findViewById(R.id.progress_cancel);
        circleIcon = (ImageView) findViewById(R.id.progress_circle);
        progressBar.setMax(5000);
        // The ring views start hidden; setMicVisible and the state runnables decide when they
        // appear.
        progressBar.setVisibility(View.INVISIBLE);
        circleIcon.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgress(int max, int progress) {

        logDebug("onDone " + progress + "/" + max);
        // Only the final callback acts. A report of 3/10 returns here, while 10/10 continues.
        if (progress != max) {
            return;
        }

        if (config.isSpeakOnly()) {
            AskManager.getInstance().dispatch(new Utterance(""));
            finish();
        } else {
            logDebug("speak done, isShortResponse " + config.isShortResponseExpected()
                    + ", speak attempt " + speakAttempts);
            if (speakAttempts <= 1) {
                logDebug("speak attempt timer flow");
                timeoutHandler = new Handler(Looper.getMainLooper());
                // Waits 5000 ms for a short reply and 15000 ms otherwise before timeoutRunnable
                // runs.
                timeoutHandler.postDelayed(timeoutRunnable, config.isShortResponseExpected() ? 5000L
                        : 15000L);
                startPhoneListening();
                runOnUiThread(new StateOneRunnable(this));
            } else {
                logDebug("finished flow");
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        cleanUp();
    }

    /**
     * Order: drop the pending timeout, release resources, stop the recognizer, then clear buffered
     * results and the ring timer if they exist.
     */
    private void cleanUp() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        releaseResources();
        stopRecognizer();
        if (results != null)
            results.clear();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onRmsChanged(float confidence) {
        // The float level is truncated for the fragment, so 7.9 becomes 7.
        talkToMeFragment.updateLevel((int) confidence);
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                if (EulaManager.enabled) {
                    Log.d(logTag, "release wakelock");
                }
            }
        }
    }

    protected void logDebug(String str) {
    }

    public void onReadyForSpeech() {

    }

    @Override
    public void onRecognitionStarted() {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onPartialResults(ArrayList textBuffer) {
        handleRecognitionResults(textBuffer);
    }

    public void onEvent(int eventType) {
    }

    @Override
    public void onResults(ArrayList resultsBuffer) {
        handleRecognitionResults(resultsBuffer);
    }

    /**
     * Used for both partial and final results, so the first non-empty partial already cancels the
     * reply timeout. The best match is taken from entry 0 here, but this method only logs it.
     */
    private void handleRecognitionResults(ArrayList resultsBuffer) {

        String bestMatch = null;
        logDebug("onRecogitionSuccess");
        if (resultsBuffer == null || resultsBuffer.isEmpty()) {
            // An empty or missing buffer is treated as error 3, which restarts listening.
            onError(3);
            return;
        } else {
            bestMatch = (String) resultsBuffer.get(0);

            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            logDebug("entered recognition success " + bestMatch);
            logDebug("tokens " + resultsBuffer.toString());
        }

    }

    @Override
    public void onError(int error) {
        Log.e(logTag, "entered recognition error " + error);
        // Every error code takes the same path: listening restarts and the UI goes to the
        // alternate listening state.
        startPhoneListening();
        runOnUiThread(new StateOneAltRunnable(this));
    }

    @Override
    protected void initializeComponents() {
    }

    /**
     * Without a prompter nothing happens. Otherwise dispatch runs on the calling thread with a
     * 6000 ms limit and a 5000 ms dialog, and only its result is passed on.
     */
    protected void promptUser(List contactList, PromptType promptType) {

        VoicePrompter voicePrompter = getPromptController();
        if (voicePrompter != null) {
            VoiceCommand cmd = new VoiceCommand(null, null, voicePrompter, null, null);
            runOnUiThread(new StateThreeRunnable(this));
            ResponseType response = cmd.dispatch(promptType, 6000L, new PromptDialog(
                    this, cmd, 5000L, false, true), contactList, this);
            handleResponse(promptType, response);
        }
    }

    private void handleResponse(PromptType reason, ResponseType response) {
        if (EulaManager.enabled) {
            Log.d(logTag, "handleResponse: promptType: " + reason + "  UserResponse: "
                    + response);
        }
        // Stored in a field so that applyResponse, run on the UI thread, can read it.
        this.response = response;
        runOnUiThread(new ApplyResultRunnable(this));
    }

    /**
     * The prompt ends with a reply only when it was cut off (released, aborted or refused); the
     * conversation then ends too. Spoken replies arrive through the recognizer instead.
     */
    void applyResponse() {
        // Any value other than a positive response, including null, ends the activity.
        if (response != ResponseType.RESPONSE_POSITIVE) {
            finish();
        }
    }

    View getPromptView() {
        return findViewById(R.id.progress_frame);
    }

    // Supporting progress_circle around mic
    void setMicVisible(boolean visible) {

        // The branch depends only on the config's short-response flag, not on the argument. The
        // short path hides the talk-to-me fragment, lets touches on the ring cancel, and starts a
        // timer task with a 1 ms period.
        if (config.isShortResponseExpected()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(talkToMeFragment);
            ft.commit();
            findViewById(R.id.mic_frame).setVisibility(View.GONE);
            progressBar.setOnTouchListener(touchListener);
            timer = new Timer();
            timer.schedule(new ProgressTimerTask(this), 0L, 1L);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(talkToMeFragment);
            ft.commit();
            findViewById(R.id.mic_frame).setVisibility(View.INVISIBLE);
        }
    }

    protected void startPhoneListening() {

        // The prompt request is made on the calling thread, and the UI change is queued to the
        // main thread.
        onPromptRequested();
        runOnUiThread(new StartListeningRunnable(this));

    }
}
