/*
 * Runs the voice-trigger training screen. It reads the chosen phrase from the launching intent,
 * leads the user through up to kMaxEnrollment accepted recordings and a verification step, and
 * starts the training activity once enrollment completes. Engine events arrive through
 * handleEnrollmentEvent, which records the last error or the trigger strength and picks a numbered
 * UI stage through setStage. For failures, handleError then picks the button labels, the noise
 * meter or the spoken error message. The stage, the enrollment count and the last error are the
 * shared state: they are saved across recreation and replayed in onResume. The headset, Bluetooth
 * and noise listeners are registered in onResume and removed as the same set in onPause.
 */
package com.motorola.audiomonitor.uis.training;

import android.animation.TimeAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorClient;
import com.motorola.audiomonitor.MonitorListener;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.GreetingProvider;
import com.motorola.audiomonitor.actions.utils.SpeechPlayer;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothEventListener;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothStateReceiver;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.uis.SettingSwitchActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.HeadsetDetector;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.NoiseEstimateMonitor;
import com.motorola.audiomonitor.utils.NoiseListener;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.Arrays;

/**
 * Many fields and methods are package-private rather than private, so the helper listener and
 * runnable classes constructed with this activity can reach them from the same package.
 */
public class TrainingTriggerRecordingActivity extends ActivityWithGaTracker {
    final static String logTag = "AMonitor." + TrainingTriggerRecordingActivity.class.getSimpleName();
    /**
     * Both thresholds and the base are positive after Math.abs (60, 51 and 39). They are compared
     * against a negative level offset: an offset of -51 or higher reaches the middle band, -39 or
     * higher reaches the top band, and 60 plus the offset indexes the meter images.
     */
    private final static int meterBaseLevel = Math.abs(-60);
    private final static int meterMidThreshold = Math.abs(-51);
    private final static int meterHighThreshold = Math.abs(-39);
    /**
     * The number of accepted recordings needed to finish enrollment; it also decides how many of
     * the four icon slots stay visible.
     */
    private final static int kMaxEnrollment = 3;
    final static int[] noiseLevelSteps = new int[]{1200, 600, 300, 150, 0};
    final static int[] strengthScoreSteps = new int[]{170, 150, 120, 60, 0};
    final static int[] volumeSteps = new int[]{180, 160, 130, 70, 50};

    /**
     * Created on the thread that builds the activity. Every prompt and the verification timeout
     * are posted here, so onPause can drop all of them with a single removeCallbacksAndMessages
     * call.
     */
    final Handler handler = new Handler();

    private PowerManager.WakeLock wakeLock;

    MonitorClient enrollManager;

    /**
     * The number last passed to setStage, kept so it can be saved and reapplied; onCreate
     * overwrites it at once by calling setStage(0).
     */
    int stage = 1;
    /**
     * Zero means no pending error. It is set from the error argument of every event except
     * acceptance (event 1). onPause sets it to 26 when it is zero, so returning to the screen
     * always goes through the error path in onResume.
     */
    int lastError = 0;
    /**
     * Only meaningful for custom phrases: -1 means no usable strength, and otherwise it holds the
     * value the engine sent as the "error" of an accepted event. showStrengthResult branches on
     * -1, on 0 or 1, and on 2.
     */
    private int triggerStrength = -1;
    int noiseSampleIndex = 0;
    int voiceSampleIndex = 0;
    int peakLevel = 0;
    /**
     * True for any selection other than the default literal. A missing selection also counts as
     * custom, but that path finishes the activity before the flag is used.
     */
    private boolean customPhrase;
    String trainingPhrase;

    Context activityContext;

    boolean debugEnabled;

    private NoiseEstimateMonitor audioLevelMonitor;

    private LinearLayout strengthMeterLayout;
    private ImageView strengthMeterIcon;
    private TextView promptView;
    private TextView infoView;
    private TextView improvePhraseView;
    private AlertDialog tipsDialog;

    LinearLayout iconsLayout;
    ImageView voiceIcon;
    ImageView illustrationView;
    View micFrame;
    ImageView micReactive;
    ImageView micShadow;
    private ImageView levelsGuideline;
    private View quietNoisyLoudLayout;
    private View.OnClickListener quitClickListener = new RecordingQuitClickListener(this);
    private View.OnClickListener recordClickListener = new RecordingContinueClickListener(this);
    ProgressBar progressBar;
    ViewGroup.LayoutParams defaultLayoutParams, savedLayoutParams;

    private TextView recordButton;
    TextView retryButton;
    TextView quitButton;
    /**
     * Four slots, but loops only touch the first three. setStage and handleError index the array
     * with enrollCount, which therefore has to stay between 0 and 3.
     */
    final ImageView[] recordingIcons = new ImageView[4];

    /**
     * Both are reset to 0 whenever the mic animation stops.
     */
    int minMeterLevel = 0;
    int maxMeterLevel = 0;

    /**
     * The number of recordings accepted so far. It is saved and restored with the stage, and reset
     * to 0 by stage 0 and by the abort event.
     */
    int enrollCount;
    private final TimeAnimator.TimeListener animatorListener = new RecordingAnimationListener(this);
    private TimeAnimator animator;
    /**
     * Both visibilities are captured by showStrengthResult before it hides the views, and
     * restoreAfterInterruption puts them back.
     */
    private int savedIconsVisibility;
    private int savedMicFrameVisibility;

    private final RecordingAccessibilityDelegate accessibilityDelegate =
            new RecordingAccessibilityDelegate(this);

    private HeadsetDetector recorder;

    private BluetoothEventListener bluetoothListener;

    final MonitorListener enrollCallback = new RecordingLevelListener(this);

    /**
     * Posted for 10 seconds when verification starts (event 6) and removed when verification ends
     * through events 7, 8 or 9, or by onPause.
     */
    private final Runnable timeoutRunnable = new VerificationTimeoutTask(this);
    final private NoiseListener audioCallback = new RecordingStateCallbackNoise(this);

    /**
     * The speech is queued on the handler rather than run inline, so it starts after the current
     * UI update finishes, and onPause can discard it before it runs.
     */
    private void speakPrompt(String prompt, Runnable successCallback) {
        handler.post(new CaptureStartRunnable(this,successCallback, prompt));
    }

    private void promptHelloMoto()  {
        // Accessibility output is blocked before the phrase prompt is spoken.
        // RecordingStepRunnable is passed as the callback for when the prompt succeeds.
        accessibilityDelegate.setBlocked(true);
        speakPrompt(AovUtils.getStrippedString(this, R.string.training_say_hello_moto),
                new RecordingStepRunnable(this));
    }

    private void speakWithContinueHint(String text) {
        StringBuilder instructions = new StringBuilder(text);
        // The "select continue" hint is added only while the record button is enabled, so the
        // spoken text never directs the user to a disabled control.
        if (recordButton.isEnabled()) {
            instructions.append(" ").append(getResources().getString(R.string.select_continue_button));
        }
        speakPrompt(instructions.toString(), null);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // A window-state change is re-typed as an announcement. Returning true without calling
        // super leaves the event without the text that the views would normally add to it.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        }
        return true; // skip the default event population
    }

    /*
     ***************************************************
     *  Activity life cycle management
     *
     ***************************************************
     */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_trigger_recording_new);
        activityContext = this;

        // With no intent the phrase stays null. The empty check below then sends the user to the
        // settings switch screen.
        trainingPhrase = null;
        final Intent mIntent = getIntent();
        if (mIntent != null) {
            trainingPhrase = mIntent.getStringExtra("selection");
        }

        // Computed before the empty check. If the phrase is empty the activity finishes, and none
        // of the views below are ever looked up.
        customPhrase = !"hellomoto".equals(trainingPhrase);
        if (TextUtils.isEmpty(trainingPhrase)) {
            if (EulaManager.enabled) {
                Log.d(logTag,"Training phrase not specified, launch SettingSwitchActivity");
            }
            // If the settings activity cannot be resolved, the exception is ignored and this
            // activity still finishes.
            try {
                startActivity(new Intent(this, SettingSwitchActivity.class));
            } catch (ActivityNotFoundException e) {
            }
            // views are not set up, so this activity cannot go on
            finish();
            return;
        }

        // Defaults first, then the values saved by onSaveInstanceState under the same keys, when a
        // saved state exists.
        enrollCount = 0;
        stage = 1;
        lastError = 0;
        if (savedInstanceState != null) {
            enrollCount = savedInstanceState.getInt("mNumEnroll");
            stage = savedInstanceState.getInt("mStage");
            lastError = savedInstanceState.getInt("mLastError");
        }
        // mIntent cannot be null here: a null intent leaves trainingPhrase null, and that path has
        // already returned above.
        debugEnabled = mIntent.getBooleanExtra("debug",false);

        recordButton = (TextView) findViewById(R.id.training_recording_record);
        recordButton.setOnClickListener(recordClickListener);
        strengthMeterLayout = (LinearLayout) findViewById(R.id.ll_strength_meter);
        strengthMeterIcon = (ImageView) findViewById(R.id.iv_strength_meter);

        retryButton = (TextView) findViewById(R.id.training_recording_retry);
        retryButton.setOnClickListener(new ResetViewsClickListener(this));
        quitButton = (TextView) findViewById(R.id.training_recording_quit);
        quitButton.setOnClickListener(quitClickListener);
        improvePhraseView = (TextView) findViewById(R.id.tv_improve_phrase_strength);
        improvePhraseView.setOnClickListener(new StartClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.training_progress);

        illustrationView = (ImageView) findViewById(R.id.training_illustration);

        iconsLayout = (LinearLayout) findViewById(R.id.ll_recording_icons);

        infoView = (TextView) findViewById(R.id.recording_information);
        promptView = (TextView) findViewById(R.id.recording_prompt);

        recordingIcons[0] = (ImageView) findViewById(R.id.recording_1_icon);
        recordingIcons[0].setImageResource(R.drawable.ic_circle_check);
        recordingIcons[1] = (ImageView) findViewById(R.id.recording_2_icon);
        recordingIcons[1].setImageResource(R.drawable.ic_circle_check);
        recordingIcons[2] = (ImageView) findViewById(R.id.recording_3_icon);
        recordingIcons[2].setImageResource(R.drawable.ic_circle_check);
        recordingIcons[3] = (ImageView) findViewById(R.id.recording_4_icon);
        recordingIcons[3].setImageResource(R.drawable.ic_circle_check);

        final View[] iconLayoutList = {
                findViewById(R.id.recording_1_icon_layout),
                findViewById(R.id.recording_2_icon_layout),
                findViewById(R.id.recording_3_icon_layout),
                findViewById(R.id.recording_4_icon_layout)
        };

        // There are four layouts and kMaxEnrollment is 3, so only the fourth slot layout (index 3)
        // is hidden.
        if (iconLayoutList.length > kMaxEnrollment) {
            for (int index =  kMaxEnrollment; index < iconLayoutList.length; index++) {
                iconLayoutList[index].setVisibility(View.GONE);
            }
        }

        micShadow = (ImageView) findViewById(R.id.training_mic_shadow);
        micReactive = (ImageView) findViewById(R.id.training_mic_reactive);
        levelsGuideline = (ImageView) findViewById(R.id.training_levels_guideline);

        voiceIcon = (ImageView) findViewById(R.id.training_voiceicon);

        quietNoisyLoudLayout = findViewById(R.id.quiet_noisy_loud_layout);


        micFrame = findViewById(R.id.training_mic_frame);
        // The animator runs no animation of its own. Each tick goes to animatorListener until
        // stopMicAnimation or onDestroy cancels it.
        micFrame.addOnLayoutChangeListener(new RecordingLayoutChangeListener(this));
        animator = new TimeAnimator();
        animator.setTimeListener(animatorListener);


        // One delegate is shared by the prompt and the three buttons. startMicAnimation and
        // promptHelloMoto block it, and stopMicAnimation unblocks it.
        promptView.setAccessibilityDelegate(accessibilityDelegate);
        recordButton.setAccessibilityDelegate(accessibilityDelegate);
        retryButton.setAccessibilityDelegate(accessibilityDelegate);
        quitButton.setAccessibilityDelegate(accessibilityDelegate);

        // These are only constructed here. Registration happens in onResume and is undone in
        // onPause, so they are active only while the screen is in the foreground.
        audioLevelMonitor = new NoiseEstimateMonitor(activityContext);
        recorder = new HeadsetDetector(activityContext, new RecordingStateCallback(this));
        bluetoothListener = new BluetoothStateReceiver2(this);
        AudioCallMonitor.detectTalkback(this);

        // This resets stage and enrollCount to 0. On recreation, onRestoreInstanceState runs after
        // onCreate and writes back the saved values before onResume reads them.
        setStage(0);
    }

    @Override
    public boolean onNavigateUp() {
        // Finishes without the close transition that onBackPressed applies.
        this.finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switched on here and off in onPause, so the audio path change lasts only while the
        // screen is in the foreground.
        AovUtils.setDspAudioPath(getApplicationContext(), true);

        // With no pending error, the saved stage is reapplied as it is. Otherwise the interruption
        // stage 7 restores the button listeners and icons, and handleError shows the stored error
        // again, including the 26 that onPause sets.
        if (lastError == 0) {
            setStage(stage);
        } else {
            setStage(7);
            handleError(lastError);
            setStage(stage);
        }

        // Registered after the UI is rebuilt. onPause removes exactly this set of four
        // registrations.
        recorder.register();
        BluetoothStateReceiver.addListener(bluetoothListener);
        audioLevelMonitor.addListener(audioCallback);
        audioLevelMonitor.register();
    }

    @Override
    public void onPause() {
        super.onPause();

        AovUtils.setDspAudioPath(getApplicationContext(), false);

        releaseWakeLock();

        // An error that is already pending is kept, so the real failure, not the generic
        // interruption code, is shown again on return.
        if (lastError == 0) {
            lastError = 26;
        }

        // This drops queued speech prompts and the verification timeout, so neither can run
        // against a paused screen.
        handler.removeCallbacksAndMessages(null);

        if (enrollManager != null) {
            // The cancel passes whether the activity is finishing, which separates leaving the
            // screen from a temporary pause.
            enrollManager.cancelVerifyEnrollment(isFinishing());
        }

        audioLevelMonitor.removeListener(audioCallback);
        audioLevelMonitor.unregister();
        recorder.unregister();
        BluetoothStateReceiver.removeListener(bluetoothListener);

        // The player is released and cleared, so a later pause does not clean it up twice.
        if (speechPlayer != null) {
            speechPlayer.cleanUp();
            speechPlayer = null;
        }

        // The dialog is dismissed so it does not stay on the paused window. showImproveTipsDialog
        // builds a new one the next time.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Leaving through this path stops training with false, while the completion paths in
        // handleEnrollmentEvent pass true. In both, the notification is cancelled and the client
        // disconnected afterwards.
        if (enrollManager != null) {
            enrollManager.startService();
            enrollManager.stopTraining(false);
            AovUtils.cancelTrainingNotification(this);
            enrollManager.disconnect();
        }
        // Setting the field to null makes startMicAnimation and stopMicAnimation skip the animator
        // from now on.
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The keys must match those read in onCreate and onRestoreInstanceState.
        savedState.putInt("mNumEnroll", enrollCount);
        savedState.putInt("mStage", stage);
        savedState.putInt("mLastError", lastError);
    }

    @Override
    public void onRestoreInstanceState(Bundle stateToRestore) {
        super.onRestoreInstanceState(stateToRestore);
        // This runs after onCreate and undoes the reset that onCreate's setStage(0) made to stage
        // and enrollCount.
        enrollCount = stateToRestore.getInt("mNumEnroll");
        stage = stateToRestore.getInt("mStage");
        lastError = stateToRestore.getInt("mLastError");
    }

    @SuppressLint("Wakelock")
    final void acquireWakeLock() {
        PowerManager pm;
        // Releasing first means repeated calls, one per enrollment event, replace the lock instead
        // of stacking holds.
        releaseWakeLock();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, logTag);
        // The lock expires by itself after 180000 ms (three minutes), even if no release comes.
        // ON_AFTER_RELEASE keeps the screen on briefly after it ends.
        wakeLock.acquire(180000L);
        if (EulaManager.enabled) {
            Log.d(logTag, "acquire wakelock");
        }
    }

    private void releaseWakeLock() {
        // The isHeld check matters because the timed lock may already have expired, and releasing
        // a reference-counted lock that is not held throws.
        if ( ( wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
            if (EulaManager.enabled) {
                Log.d(logTag, "release wakelock");
            }
        }
    }

    private void startMicAnimation() {
        if (animator != null) {
            // Restarting at time zero gives each recording a fresh animation timeline.
            animator.setCurrentPlayTime(0);
            animator.start();
            voiceIcon.setImageResource(R.drawable.vc_micbtn_on);
            micShadow.setVisibility(View.VISIBLE);
            micReactive.setVisibility(View.VISIBLE);
            levelsGuideline.setVisibility(View.VISIBLE);
        }

        // Blocked even when the animator is gone, so no speech feedback happens while recording.
        accessibilityDelegate.setBlocked(true);
    }

    private void stopMicAnimation() {
        // The meter extremes are cleared so the next recording starts its range from zero.
        minMeterLevel = 0;
        maxMeterLevel = 0;
        if (animator != null) {
            animator.cancel();
        }
        voiceIcon.setImageResource(R.drawable.vc_micbtn_on);
        micShadow.setVisibility(View.INVISIBLE);
        micReactive.setVisibility(View.INVISIBLE);
        levelsGuideline.setVisibility(View.INVISIBLE);
        accessibilityDelegate.setBlocked(false);
    }

    /**
     * This also forces the button visible, so any state change shows it, including a change that
     * disables it.
     */
    private void setRecordButtonState(boolean isEnabled) {
        recordButton.setEnabled(isEnabled);
        recordButton.setTextColor(getResources().getColor(
                isEnabled ? android.R.color.white : R.color.training_button_disabled_text));
        recordButton.setBackgroundColor(isEnabled ? getResources().getColor(R.color.moto_dark_blue)
                : getResources().getColor(R.color.training_button_disabled_bckg));
        recordButton.setVisibility(View.VISIBLE);
    }

    private void setRecordButtonText(boolean isEnabled, int resId) {
        recordButton.setText(resId);
        setRecordButtonState(isEnabled);
    }

    /**
     * Visibility and the enabled state are set separately; stages 12 and 13, for example, hide the
     * retry button while leaving it enabled.
     */
    private void setRetryButtonState(boolean isVisible, boolean isEnabled) {
        retryButton.setEnabled(isEnabled);
        retryButton.setTextColor(getResources().getColor(
                isEnabled ? android.R.color.white : R.color.training_button_disabled_text));
        retryButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setRetryButtonText(boolean isVisible, boolean isEnabled, int resId) {
        retryButton.setText(resId);
        setRetryButtonState(isVisible, isEnabled);
    }

    /**
     * The stage is stored and the strength meter hidden, and the voice icon's click listener is
     * cleared before the switch. Any case that wants the icon clickable must set the listener
     * again. Each case touches only the views it names and leaves the others as the previous stage
     * left them. Numbers with no case, such as 17, get only this common reset.
     */
    void setStage(int newStage) {
        if (EulaManager.enabled) {
            Log.d(logTag, "UI control is " + newStage + " and mNumEnroll is " + enrollCount);
        }
        stage = newStage;
        strengthMeterLayout.setVisibility(View.GONE);
        voiceIcon.setOnClickListener(null);

        switch (stage) {
            case 0:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_INITIAL_PROMPT");
                }
                // The initial stage keeps the screen awake, cancels any verification still running
                // and restarts the count from zero.
                acquireWakeLock();
                if (enrollManager != null) {
                    enrollManager.cancelVerifyEnrollment(true);
                }
                enrollCount = 0;
                showPromptLayout();
                iconsLayout.setVisibility(View.INVISIBLE);
                setRecordButtonText(true, R.string.training_record);
                illustrationView.setVisibility(View.GONE);
                micFrame.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                voiceIcon.setVisibility(View.VISIBLE);
                voiceIcon.setImageResource(R.drawable.vc_micbtn_on);
                voiceIcon.setOnClickListener(recordClickListener);
                micShadow.setVisibility(View.INVISIBLE);
                micReactive.setVisibility(View.INVISIBLE);
                levelsGuideline.setVisibility(View.INVISIBLE);

                if(customPhrase) {
                    setPromptFromResource(R.string.training_initial_text_custom,
                            R.string.custom_phrase_prompt, false);
                } else {
                    setPromptFromResource(R.string.training_initial_text_default,
                            R.string.custom_phrase_prompt, true);
                }
                break;

            case 1:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_RESET_FOR_ENROLLMENT");
                }
                iconsLayout.setVisibility(View.INVISIBLE);
                // icons for enrollment
                for (int i = 0; i < 3; i++) {
                    recordingIcons[i].setImageResource(R.drawable.ic_circle_check);
                }
                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.VISIBLE);
                setRecordButtonState(false);

                if(customPhrase) {
                    setPromptFromResource(R.string.training_initial_text_custom,
                            R.string.custom_phrase_prompt, false);
                } else {
                    setPromptFromResource(R.string.training_initial_text_default,
                            R.string.custom_phrase_prompt, true);
                }
                break;

            case 2:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_GENERAL_EACH_ENROLLMENT");
                }
                voiceIcon.setOnClickListener(recordClickListener);
                // This marks the slot for the current count. Event handlers call this stage before
                // incrementing, so the passed icon lands on the recording just accepted. For
                // example, with a count of 0, slot 0 turns to passed and the count then becomes 1.
                recordingIcons[enrollCount].setImageResource(R.drawable.ic_circle_check_pass);
                break;

            case 3:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_AFTER_FIRST_ENROLLMENT");
                }
                voiceIcon.setOnClickListener(recordClickListener);
                iconsLayout.setVisibility(View.VISIBLE);
                // Update the button
                setRecordButtonState(true);
                setInfoText(R.string.training_gotit_touch_retry, "");
                break;
            case 4:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_AFTER_SECOND_ENROLLMENT");
                }
                voiceIcon.setOnClickListener(recordClickListener);
                // Update the button
                setRecordButtonState(true);
                GreetingProvider provider;
                try {
                	// If getInstance fails with an AssertionError, the provider is initialised
                	// with this activity and a new handler, then fetched again.
                	provider = GreetingProvider.getInstance();
                } catch (AssertionError ae) {
                	ae.printStackTrace();
                	GreetingProvider.init(this, new Handler());
                	provider = GreetingProvider.getInstance();
                }
                final String welcomeMessage = provider.getUserName();
                // The user name is passed as a format argument with a leading space, or as an
                // empty string when there is none, so the message reads correctly either way.
                setInfoText(R.string.training_perfect_touch_again, TextUtils.isEmpty(welcomeMessage) ? "" : " " + welcomeMessage);
                break;
            case 5:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_AFTER_ENROLLMENT_REJECT");
                }
                voiceIcon.setOnClickListener(recordClickListener);
                // Rejection leaves the count unchanged, so the failed icon marks the slot that was
                // just attempted.
                recordingIcons[enrollCount].setImageResource(R.drawable.vc_circle_training_fail);
                setRecordButtonState(true);
                break;
            case 6:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_ENROLLMENT_SUCCESS");
                }
                voiceIcon.setOnClickListener(recordClickListener);
                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.VISIBLE);

                setRecordButtonState(true);
                setInfoText(R.string.training_great_say_lasttime, "");
                break;

            case 9:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_ENROLL_READY");
                }

                // The prompt follows the count: 0 gives the first prompt, 1 the second, 2 the
                // third and 3 the final one. Only the first prompt is never highlighted.
                if (enrollCount == 0) {
                    setPromptFromResource(R.string.training_say_hello_moto,
                            R.string.custom_phrase_prompt, false);
                } else if (enrollCount == 1) {
                    setPromptFromResource(R.string.training_second_hello_moto,
                            R.string.str_it, customPhrase ? false : true);
                } else if (enrollCount == 2) {
                    setPromptFromResource(R.string.training_third_hello_moto,
                            R.string.str_it, customPhrase ? false : true);
                } else if (enrollCount == 3) {
                    setPromptFromResource(R.string.training_final_hello_moto,
                            R.string.str_it, customPhrase ? false : true);
                }

                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.VISIBLE);

                // The row of icons stays hidden until at least one recording has been accepted.
                if (enrollCount != 0) {
                    iconsLayout.setVisibility(View.VISIBLE);
                } else {
                    iconsLayout.setVisibility(View.GONE);
                }
                setRecordButtonState(false);
                break;

            case 12:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_ENROLLMENT_FAILED");
                }
                voiceIcon.setOnClickListener(recordClickListener);
                // A full failure marks all three visible slots with the error icon.
                for (int i = 0; i < 3; i++) {
                    recordingIcons[i].setImageResource(R.drawable.vc_circle_training_error);
                }
                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.VISIBLE);

                setRetryButtonText(false, true, R.string.training_start_again);
                setRecordButtonState(true);
                break;
            case 8:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_ENROLL_SAVE_IN_PROGRESS");
                }
                // This resource is the one text that setInfoText shows without speaking it.
                setInfoText(R.string.training_check_then_one_more_time, "");
                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                micFrame.setVisibility(View.INVISIBLE);
                break;
            case 10:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_VERIFY_NOT_SUCCESS");
                }

                recordingIcons[enrollCount].setImageResource(R.drawable.vc_circle_training_fail);
                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.VISIBLE);
                setRecordButtonState(true);
                break;
            case 11:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_READY_FOR_VERIFY");
                }
                // The phrase is highlighted only for the default phrase.
                setPromptFromResource(R.string.training_final_hello_moto,
                        R.string.str_it, !customPhrase);
                break;
            case 13:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_VERIFY_FAILED");
                }
                recordingIcons[enrollCount].setImageResource(R.drawable.vc_circle_training_fail);
                illustrationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.VISIBLE);

                setRetryButtonText(false, true, R.string.training_start_again);
                voiceIcon.setOnClickListener(recordClickListener);
                setRecordButtonState(true);
                break;
            case 16:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_ACCESSIBILITY_EVENT");
                }
                setRecordButtonState(true);
                setRetryButtonState(false, false);
                break;
            case 14:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_NOISE_METER");
                }
                // The noise meter replaces the prompt with a three-line layout; showPromptLayout
                // is what brings the prompt back.
                Resources res = activityContext.getResources();
                iconsLayout.setVisibility(View.INVISIBLE);
                promptView.setVisibility(View.INVISIBLE);
                quietNoisyLoudLayout.setVisibility(View.VISIBLE);

                setRecordButtonText(true,R.string.training_record);

                Spanned sp = Html.fromHtml(res.getString(R.string.training_quiet));
                TextView tv = (TextView) findViewById(R.id.quiet_prompt);
                tv.setText(sp);

                sp = Html.fromHtml(res.getString(R.string.training_noisy));
                tv = (TextView) findViewById(R.id.noisy_prompt);
                tv.setText(sp);

                sp = Html.fromHtml(res.getString(R.string.training_loud));
                tv = (TextView) findViewById(R.id.loud_prompt);
                tv.setText(sp);
                break;
            case 15:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_EXTERNAL_HEADSET");
                }
                // Record is enabled only when AppConfig.btHeadsetConnected is false.
                setRecordButtonState((!AppConfig.btHeadsetConnected) ? true : false);
                setRetryButtonState(false, false);
                break;

            case 7:
                if (EulaManager.enabled) {
                    Log.d(logTag, "stage: FLAG_BACK_FROM_INTERRUPTION");
                }
                // restoreAfterInterruption first restores the saved visibilities. The mic frame is
                // then forced to GONE, whatever was saved.
                restoreAfterInterruption();
                voiceIcon.setOnClickListener(recordClickListener);
                micFrame.setVisibility(View.GONE);
                if (enrollCount > 0) {
                    iconsLayout.setVisibility(View.VISIBLE);
                    // icons for enrollment
                    for (int i = 0; i < 3; i++) {
                        // For example, with a count of 2, slots 0 and 1 show passed and slot 2
                        // shows the plain icon. With a pending error, slot 2 then turns to the
                        // failed icon.
                        recordingIcons[i].setImageResource(i < enrollCount ? R.drawable.ic_circle_check_pass :
                                R.drawable.ic_circle_check);
                    }
                    if (lastError != 0) {
                        recordingIcons[enrollCount].setImageResource(R.drawable.vc_circle_training_fail);
                    }
                } else {
                    iconsLayout.setVisibility(View.GONE);
                }
                setRecordButtonState(true);

                break;
            default:
                break;
        }
    }

    /**
     * Handle error code in this function.
     *
     * @param errorCode
     */
    final void handleError(int errorCode) {
        // Code 0 means no error: nothing on the screen changes.
        if (errorCode == 0) {
            return;
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "error=" + errorCode);
        }

        // custom phrase on its first enrollment: show the strength result instead
        if (customPhrase && enrollCount == 0
                && (errorCode == 34
                    || errorCode == 35)) {
            // Forcing -1 makes showStrengthResult show the poor rating and disable the record
            // button.
            triggerStrength = -1;
            showStrengthResult();
        } else {
            // The first group relabels the record button as try again, and codes 29 to 31 show try
            // later and hide quit. Codes 25, 32 and 36 keep the plain record label; every other
            // code shows record again.
            if ((10 == errorCode) ||
                    (11 == errorCode) ||
                    (14 == errorCode) ||
                    (21 == errorCode) ||
                    (23 == errorCode) ||
                    (22 == errorCode) ||
                    (27 == errorCode) ||
                    (28 == errorCode)) {
                setRecordButtonText(true, R.string.training_strength_try_again);
            } else if ((errorCode == 29)
                    || (errorCode == 30)
                    || (errorCode == 31)) {
                setRecordButtonText(true, R.string.try_later);
                quitButton.setVisibility(View.INVISIBLE);
            } else if ((errorCode == 25)
                    || (errorCode == 32)
                    || (errorCode == 36)) {
                setRecordButtonText(true, R.string.training_record);
            } else {
                setRecordButtonText(true, R.string.training_record_again);
            }

            strengthMeterLayout.setVisibility(View.GONE);
            // Code 7 shows the noise meter only when computeMeterLevel gives a level above 0 for
            // the monitor's last reading. In that case the error text and illustration below are
            // skipped.
            if ((errorCode == 7) && shouldShowNoiseMeter()) {
                setStage(14);
                showNoiseMeter(audioLevelMonitor.getLastResult(), audioLevelMonitor.getLastDb(),false);
            } else {
                // Codes 25 and 36 move to the headset stage and code 33 to the accessibility
                // stage; all other codes keep whatever stage the caller set.
                if ((errorCode == 25) ||
                        (errorCode == 36)) {
                    setStage(15);
                } else if (errorCode == 33) {
                    setStage(16);
                }

                Resources res = activityContext.getResources();
                // The illustration becomes a mic icon that starts recording when tapped, in place
                // of the hidden mic frame.
                illustrationView.setImageDrawable(getResources().getDrawable(R.drawable.vc_micbtn_on));
                illustrationView.setVisibility(View.VISIBLE);
                illustrationView.setOnClickListener(recordClickListener);
                progressBar.setVisibility(View.INVISIBLE);
                micFrame.setVisibility(View.INVISIBLE);

                // The error code is used directly as an index into the message array, and custom
                // phrases use their own array.
                String errors[] = res.getStringArray(customPhrase ?
                        R.array.udt_training_errors : R.array.training_errors);

                Spanned displayString;
                String text;

                // A code outside the chosen array shows no message and speaks nothing; only the
                // button changes above still apply.
                if ((errorCode >= 0) && (errorCode < errors.length)) {
                    text = errors[errorCode];
                    // Codes 34 and 35 always use the phrase-mismatch text. Codes 5 and 6 use it
                    // only after at least one accepted recording.
                    if(errorCode == 34 ||
                            errorCode == 35 ) {
                        text = getString(R.string.training_syllables_phrase_mismatch);
                    }
                    if (enrollCount > 0
                            && (errorCode == 5
                                || errorCode == 6)) {
                        text = getString(R.string.training_syllables_phrase_mismatch);
                    }
                    displayString = Html.fromHtml(text);
                    // The prompt is cleared so only the error message is shown, and it is spoken
                    // together with the continue hint when recording is possible.
                    promptView.setText("");
                    infoView.setText(displayString);
                    speakWithContinueHint(displayString.toString());
                }
            }
        }
    }

    /**
     * The info line is cleared so the prompt stands alone on the screen.
     */
    private void setPromptFromResource(int promptStringResId, int replaceStringResId, boolean highlightLastWords) {
        infoView.setText("");
        setHighlightedPrompt(getResources().getString(promptStringResId),
                replaceStringResId, highlightLastWords);
    }

    private void setInfoText(int resId, String arg) {
        promptView.setText("");
        // arg fills the placeholder in the resource, then the result is parsed as HTML.
        Spanned infoText = Html.fromHtml(getResources().getString(resId, arg));
        infoView.setText(infoText);
        if (resId != R.string.training_check_then_one_more_time) {
            speakWithContinueHint(infoText.toString());
        }
    }

    /**
     * The event number picks the reaction. For event 1 the error argument carries the trigger
     * strength instead of an error, which is why lastError is cleared in that case.
     */
    void handleEnrollmentEvent(int event, int error) {
        if (EulaManager.enabled) {
            Log.d(logTag, "event=" + event + ", error=" + error);
        }
        //set screen to not turn off immediately
        acquireWakeLock();
        if (event != 1) {
            lastError = error;
        } else {
            lastError = 0;
            triggerStrength = error;
        }
        strengthMeterLayout.setVisibility(View.GONE);
        switch (event) {
            case 0:
                // Event 0 starts the mic animation and shows the prompt for the current recording
                // through stage 9.
                startMicAnimation();
                setStage(9);
                break;

            case 1:
                if (EulaManager.enabled) {
                    // For custom phrase, the error parsed is the trigger strength
                    Log.d(logTag, "ENROLL_ACCEPTED Trigger Strenth is " + error);
                }
                // The order matters: stage 2 marks the icon using the count before
                // advanceEnrollment increments it. For a custom phrase, the first acceptance shows
                // the strength result instead of advancing.
                setStage(2);
                stopMicAnimation();
                if (enrollCount == 0 && customPhrase) {
                    showStrengthResult();
                } else {
                    advanceEnrollment();
                }
                break;

            case 4:
                // With fewer than three accepted recordings, the screen asks for one more through
                // stage 6. At three, training stops with true, the training activity is started
                // and this screen finishes with the start transition.
                if (enrollCount < kMaxEnrollment) {
                    setStage(6);
                } else {
                    // We are really going to finish this.
                    stopMicAnimation();
                    enrollManager.startService();
                    enrollManager.stopTraining(true);
                    AovUtils.cancelTrainingNotification(this);
                    AovUtils.startTrainingActivity(this, true);

                    TransitionAnimator.applyTransition(this, TransitionType.START);
                    this.finish();
                }
                break;

            case 2:
                // A rejected recording stops the animation, marks the failed slot through stage 5,
                // then shows the error.
                stopMicAnimation();
                setStage(5);
                handleError(error);
                break;

            case 5:
                stopMicAnimation();
                // Abort the entire enrollment process, stop recording.
                enrollManager.cancelVerifyEnrollment(true);
                enrollCount = 0;
                setStage(12);
                handleError(error);
                break;

            case 3:
                // Stage 8 shows the progress bar and the "check then one more time" text without
                // speaking it.
                setStage(8);

                break;

            case 6:
                startMicAnimation();
                setStage(11);
                // Verification has 10 seconds; the timeout task is cancelled by events 7, 8 and 9
                // or by onPause.
                handler.postDelayed(timeoutRunnable, 10000L);
                break;

            case 7:
                // Cancel the Verify timeout counter
                handler.removeCallbacks(timeoutRunnable);
                // To stop the mic anime
                stopMicAnimation();
                setStage(2);
                // The count is incremented after stage 2 marks the slot. At three, training is
                // stopped and the training activity started, but unlike event 4 this path does not
                // finish the screen.
                enrollCount++;

                if(enrollCount == 3) {
                    setRecordButtonText(true,R.string.training_finished);

                    enrollManager.startService();
                    enrollManager.stopTraining(true);
                    AovUtils.cancelTrainingNotification(this);
                    AovUtils.startTrainingActivity(this, true);
                    TransitionAnimator.applyTransition(this, TransitionType.START);
                }
                break;

            case 8:
                // Cancel the Verify timeout counter
                handler.removeCallbacks(timeoutRunnable);
                // fall through
            case 11:
                // Events 8 and 11 both end here: they stop the animation, record a verify timeout,
                // cancel verification without the abort flag, mark the failed slot through stage
                // 10 and show the error.
                stopMicAnimation();
                MetricsUploader.getInstance().recordVerifyTimeout();
                enrollManager.cancelVerifyEnrollment(false);
                setStage(10);
                handleError(error);
                break;

            case 9:
                // Cancel the Verify timeout counter
                handler.removeCallbacks(timeoutRunnable);
                // This path differs from event 8 in moving to stage 13, which hides the retry
                // button but leaves it enabled.
                stopMicAnimation();
                enrollManager.cancelVerifyEnrollment(false);
                setStage(13);
                handleError(error);
                break;

            case 12:
                // A zero error speaks the phrase prompt. Any other value only shows the error,
                // without changing the stage.
                if (error == 0) {
                    promptHelloMoto();
                } else {
                    handleError(error);
                }
                break;

            case 10:
                handleError(error);
                break;

            default:
                // Unknown events are only logged, but lastError has already been replaced by their
                // error value above.
                Log.e(logTag, "Unsupported Enrollment Event: " + event);
                break;
        }


    }

    private void showStrengthResult() {
        // The current visibilities are saved before hiding the views, so restoreAfterInterruption
        // can bring them back later.
        savedMicFrameVisibility = micFrame.getVisibility();
        savedIconsVisibility = iconsLayout.getVisibility();
        micFrame.setVisibility(View.GONE);
        iconsLayout.setVisibility(View.GONE);

        setRecordButtonState(true);

        String text;
        String[] strings;

        switch (triggerStrength) {
            case -1:
                strings = getResources().getStringArray(R.array.udt_training_errors);
                // lastError must be a valid index into this array. The paths that reach here with
                // -1 come from handleError, which is called right after lastError is set to the
                // same code.
                text = lastError == 35 ?
                        strings[lastError] : strings[lastError];
                strengthMeterIcon.setImageResource(R.drawable.ic_poor);
                promptView.setText(Html.fromHtml(text));
                infoView.setText("");

                setRecordButtonState(false);
                break;

            // Strength 0 and 1 share the medium rating and 2 gets the high one. Any other value
            // leaves the icon and text as they were.
            case 0:
            case 1:
                strengthMeterIcon.setImageResource(R.drawable.ic_ok);
                promptView.setText(Html.fromHtml(getString(R.string.training_syllables_medium)));
                infoView.setText("");
                break;

            case 2:
                strengthMeterIcon.setImageResource(R.drawable.ic_good);
                promptView.setText(Html.fromHtml(getString(R.string.training_syllables_high)));
                infoView.setText("");
                break;

            default:
                break;
        }

        // The meter is shown only for the first recording; later recordings hide it.
        if (enrollCount == 0) {
            strengthMeterLayout.setVisibility(View.VISIBLE);
        } else {
            strengthMeterLayout.setVisibility(View.GONE);
        }

        // The tips link is hidden only for the best rating, 2.
        improvePhraseView.setVisibility(2 == triggerStrength ? View.INVISIBLE : View.VISIBLE);

        // The record button becomes "use this one" and is disabled only for -1. The quit button
        // becomes "try again". Both click listeners are swapped, and restoreAfterInterruption
        // swaps them back.
        setRecordButtonText(-1 != triggerStrength,
                R.string.use_this_one);
        setQuitButton(true, R.string.training_strength_try_again);

        quitButton.setOnClickListener(new RecordingResetClickListener(this));
        recordButton.setOnClickListener(new RecordingRetryClickListener(this));
    }

    protected void restoreAfterInterruption() {
        // This undoes the listener swap made by showStrengthResult and restores the visibilities
        // it saved.
        quitButton.setOnClickListener(quitClickListener);
        recordButton.setOnClickListener(recordClickListener);
        micFrame.setVisibility(savedMicFrameVisibility);
        iconsLayout.setVisibility(savedIconsVisibility);

        setRecordButtonText(true, R.string.training_continue);
        setQuitButton(true, R.string.training_recording_cancel);
    }

    protected void setQuitButton(boolean isEnabled, int resId) {
        quitButton.setTextColor(isEnabled ? getResources().getColor(R.color.moto_setup_cmd_button_text_color):
            getResources().getColor(R.color.training_button_disabled_text));
        quitButton.setEnabled(isEnabled);
        // An enabled button gets the drawable background, while a disabled one gets a flat color.
        if (isEnabled) {
            quitButton.setBackground(getResources().getDrawable(R.drawable.moto_grey_button));
        } else {
            quitButton.setBackgroundColor(getResources().getColor(R.color.training_button_disabled_bckg));
        }

        quitButton.setText(getString(resId));
    }

    final void advanceEnrollment() {
        // For example, a count of 0 becomes 1 and moves to stage 3, and 1 becomes 2 and moves to
        // stage 4. At 3, recording is disabled and the client is asked to complete enrollment.
        // Counts beyond 3 do nothing.
        enrollCount++;
        if (enrollCount == 1) {
            setStage(3);
        } else if (enrollCount < kMaxEnrollment) {
            setStage(4);
        } else if (enrollCount == kMaxEnrollment) {
            setRecordButtonState(false);
            enrollManager.completeEnrollment();
        }
    }

    private boolean shouldShowNoiseMeter() {
        // This uses the monitor's last stored reading, not a fresh sample.
        return isStrengthAboveMinimum(audioLevelMonitor.getLastResult(), audioLevelMonitor.getLastDb());
    }

    private boolean isStrengthAboveMinimum(int strength, int offset) {
        return computeMeterLevel(strength, offset) > 0;
    }

    /**
     * The result is at least strength, and is raised by how loud the offset is. For example, an
     * offset of -45 fails the top band (39 - 45 < 0) but passes the middle one (51 - 45 >= 0),
     * giving max(strength, 1). An offset of -55 passes neither and gives max(strength, 0).
     */
    private int computeMeterLevel(int strength, int offset) {
        int combinedScore = strength;
        if(meterHighThreshold + offset >= 0) {
            combinedScore = Math.max(combinedScore, 2);
            return combinedScore;
        }
        if(meterMidThreshold + offset >= 0) {
            combinedScore = Math.max(combinedScore, 1);
            return combinedScore;
        }
        combinedScore = Math.max(combinedScore, 0);
        return combinedScore;
    }

    final void showNoiseMeter(int strength, int offset, boolean disableTts) {
        String[] errors;
        Resources res = activityContext.getResources();

        errors = res.getStringArray(R.array.noise_errors);
        int combinedScore = computeMeterLevel(strength, offset);

        // A level outside the message array shows no text and speaks nothing, but the meter image
        // is still updated.
        if ((combinedScore >= 0) && (combinedScore < errors.length)) {
            String errorMessage = errors[combinedScore];
            Spanned displayString = Html.fromHtml(errorMessage);
            infoView.setText(displayString);
            if (!disableTts) {
                speakPrompt(displayString.toString(), null);
            }
        }
        TypedArray meterImages = res.obtainTypedArray(R.array.sound_meter_images);
        if (meterImages != null) {
            // For example, an offset of -45 gives 60 - 45 = 15, and the result is clamped to the
            // array bounds. A strength of 2 below the top band overrides the index to 60 - 39 + 1
            // = 22, and a strength of 1 below the middle band to 60 - 51 + 1 = 10. The override
            // skips the clamp, so it is checked against the length again before use.
            int index = meterBaseLevel + offset;
            index = index < 0 ? 0 :
                    (index >= meterImages.length() ?  meterImages.length() - 1 : index);
            if (meterHighThreshold + offset < 0 && strength == 2) {
                index = meterBaseLevel - meterHighThreshold + 1;
            } else if (meterMidThreshold + offset < 0 && strength == 1) {
                index = meterBaseLevel - meterMidThreshold + 1;
            }
            if (index < meterImages.length()) {
                Drawable img = meterImages.getDrawable(index);
                if (img != null) {
                    illustrationView.setImageDrawable(img);
                    illustrationView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    micFrame.setVisibility(View.INVISIBLE);
                }
            }
            // The typed array must be recycled after use so its resources can be reused.
            meterImages.recycle();
        }
    }

    /**
     * Shows a dialog with tips to improve the launch phrase strength.
     */
    public void showImproveTipsDialog() {
        // A dialog that is already showing is kept, so repeated taps do not stack dialogs.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        // The device name is looked up in a resource list to choose between two suggestion lists
        // and two header strings.
        boolean isVzw = AovUtils.arrayContains(getResources().getStringArray(R.array.droid_phones), Build.DEVICE);
        String[] goodPhrases = getResources().getStringArray(isVzw ? R.array.verizon_suggestions : R.array.moto_suggestions);
        if (EulaManager.enabled) {
            Log.d(logTag, "good Phrases: " + Arrays.asList(goodPhrases).toString());
        }

        StringBuffer hintString = new StringBuffer();
        hintString.append(getString(isVzw ?
                R.string.tips_to_improve_strength_verizon : R.string.tips_to_improve_strength_moto));

        if (EulaManager.enabled) {
            Log.d(logTag, "tips string: " + hintString);
        }

        // The default trigger is listed first, then each non-empty suggestion, each as a bullet
        // line in the HTML that Html.fromHtml parses below.
        hintString.append("\u2022    " + AovUtils.getDefaultPhoneTrigger(this) + "<br\\>");

        for (String phrase : goodPhrases) {
            if (!TextUtils.isEmpty(phrase)) {
                hintString.append("\u2022    " + phrase + "<br\\>");
            }
        }
        // The dialog is kept in a field so onPause can dismiss it and a later call can detect it
        // is already showing.
        tipsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.improve_launch_phrase)
                .setMessage(Html.fromHtml(hintString.toString()))
                .setPositiveButton(R.string.done, null)
                .create();
        tipsDialog.show();
    }

    /*
     ***************************************************
     *  Prompt generation and speech player
     *
     ***************************************************
     */
    SpeechPlayer speechPlayer;

    final void showPromptLayout() {
        // This is the counterpart of stage 14: the prompt comes back and the quiet, noisy and loud
        // layout is hidden.
        promptView.setVisibility(View.VISIBLE);
        quietNoisyLoudLayout.setVisibility(View.GONE);
    }

    private void setHighlightedPrompt(String promptText, int replaceTextId, boolean
                                      highlight) {
        String newText = promptText;
        // For a custom phrase, the default phrase text inside the prompt is replaced by the
        // replacement resource. For the default phrase, the highlight target becomes the default
        // phrase resource itself.
        if (!"hellomoto".equals(trainingPhrase)) {
            newText = promptText.replace(
                    getString(R.string.hello_moto), getString(replaceTextId));
        } else {
            replaceTextId = R.string.hello_moto;
        }
        // Highlighting passes the single resource id to the helper, with the same body color for
        // both color arguments; otherwise the prompt is set as plain text.
        if (highlight) {
            CharSequence promptString = AovUtils.buildHighlightedTextFromIds(this, newText, new int[]
                    {replaceTextId}, R.color.body_text_color, R.color.body_text_color, null);
            promptView.setText(promptString);
        } else {
            promptView.setText(newText);
        }
    }

    @Override
    public void onBackPressed() {
        // The close transition is applied after the default back handling has started finishing
        // the activity.
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }

}
