/*
 * Shows a full-screen alert over the lock screen and keeps the screen on. It plays a looping video
 * on the alarm stream at maximum alarm volume, shows a random found message and puts the mic
 * fragment into state 12 with a two-minute countdown. Any key press, touch or pause runs cleanUp.
 * cleanUp restores the saved alarm volume, stops the video, timer and shake detector, drops audio
 * focus and finishes. onResume requests audio focus and starts playback and the TTS controller,
 * relying on the objects built in onCreate.
 */
package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ShakeDetector;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import bluetooth.headset.ScoEnabler;
import audio.tts.AovTtsController;

import java.util.Random;

public class FindActivity extends ActivityWithGaTracker
        implements OnAudioFocusChangeListener {
    static final String TAG = "AMonitor." + FindActivity.class.getSimpleName();

    final Handler handler = new Handler();
    AOVMicFragment micFragment;
    CountDownTimer timeoutTimer;
    boolean initialToggleDone;

    private MediaView mediaView;
    private int savedVolume = -1;

    private ShakeDetector audioFocusHelper;

    private AovTtsController systemUiHelper;

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.setEventType(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Should be on keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Keep screen on while in Find
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Make fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.find_view);

        // Time out if nobody taps screen
        handler.postDelayed(new CleanUpTimeoutRunnable(this), 120000);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new SystemUiVisibilityListener(this));

        TextView foundPrompt = (TextView)findViewById(R.id.found_prompt);
        TypedArray arr = getResources().obtainTypedArray(R.array.array_found_message);
        // Picks one string resource at random from the typed array; recycle follows because the
        // array is not read again.
        foundPrompt.setText(arr.getResourceId(new Random().nextInt(arr.length()), 0));
        arr.recycle();

        // AOV Fragment
        micFragment = (AOVMicFragment)getFragmentManager().findFragmentById(R.id.aov_found_mic_fragment);
        // The countdown starts only when the fragment exists and is declared in the layout.
        // Otherwise timeoutTimer stays null, which cleanUp tolerates.
        if (micFragment != null && micFragment.isInLayout()) {
            micFragment.setState(12);
            micFragment.getView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
            startTimeout();
        }

        ScoEnabler.stopSco();

        maximizeMediaVolume();

        // Start video
        Uri uri = Uri.parse("android.resource://" +
                getPackageName() + "/2131099657");
        mediaView = (MediaView)this.findViewById(R.id.media_view);
        // The alarm stream is the same stream whose volume maximizeMediaVolume raised just before.
        mediaView.setVideo(uri, AudioManager.STREAM_ALARM);
        mediaView.requestFocus();

        audioFocusHelper = new ShakeDetector(this);
        audioFocusHelper.setListener(new MotionDetectedListener(this));
        audioFocusHelper.start();

        if (EulaManager.enabled) Log.d(TAG, "FindActivity start");

        systemUiHelper = new AovTtsController(this);
        getActionBar().hide();
    }

    private void startTimeout() {
        timeoutTimer = new ProgressCountDownTimer(this,
                120 * 1000, 100);
        timeoutTimer.start();
    }

    private void maximizeMediaVolume() {
        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // savedVolume also serves as a flag: it keeps the old level only when the volume is
        // actually raised. With max 7 and current 4, it saves 4 and sets 7. With current 7, it
        // stores -1, so restoreVolume has nothing to undo.
        savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);

        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        if (maxVolume != savedVolume) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM,
                    maxVolume, 0);
        } else {
            savedVolume = -1;
        }
    }

    private void restoreVolume() {
        // Resetting to -1 after restoring means a touch followed by onPause restores the volume
        // only once.
        if (savedVolume >= 0) {
            AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            audio.setStreamVolume(AudioManager.STREAM_ALARM,
                    savedVolume, 0);

            savedVolume = -1;
        }
    }

    private boolean requestAudioFocus3() {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Requests full focus on the music stream with this activity as listener; onResume ignores
        // the returned result.
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private boolean abandonAudioFocus3() {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int result = am.abandonAudioFocus(this);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    protected void onResume() {
        // Focus is requested before playback. If the player is not yet prepared, startPlayback
        // only records that it should start.
        requestAudioFocus3();
        mediaView.startPlayback();
        systemUiHelper.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EulaManager.enabled) Log.d(TAG, "cleanUp: onPause");

        // Every pause runs cleanUp, which finishes the activity, so the alert does not survive
        // leaving the foreground.
        cleanUp();

        if (systemUiHelper != null) {
            systemUiHelper.stop();
            systemUiHelper = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (EulaManager.enabled) Log.d(TAG, "cleanUp: onKeyDown");
        cleanUp();
        // Every key-down event is consumed after cleaning up.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (EulaManager.enabled) Log.d(TAG, "cleanUp: onTouchEvent");
        cleanUp();
        return true;
    }

    final void cleanUp() {
        // Every step guards against repeats: the volume is restored once, the timer and detector
        // are nulled and finish is skipped when already finishing. A second call from onPause
        // after a touch is therefore harmless.
        synchronized (handler) {
            handler.removeCallbacksAndMessages(null);
            restoreVolume();

            mediaView.stopPlayback();

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            if (audioFocusHelper != null) {
                audioFocusHelper.release();
                audioFocusHelper = null;
            }

            abandonAudioFocus3();

            if (!isFinishing())
                finish();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged
        if (EulaManager.enabled) Log.d(TAG, "onAudioFocusChange=" + focusChange);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
