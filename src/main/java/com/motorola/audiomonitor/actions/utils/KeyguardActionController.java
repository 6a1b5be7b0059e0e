/*
 * Runs a keyguard action inside an audio session on a private handler thread. performAsync posts a
 * ScoRequestTask to that worker. performKeyguardAction takes audio focus, builds an AudioRecorder
 * and a VoicePrompter under lock, and asks KeyguardUnlocker to unlock with that session. It then
 * hands the result to callback and tears everything down in cleanUp. cleanUp quits the worker
 * looper, so tasks posted after it has run are not executed.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.AudioFocusHelper;
import com.motorola.audiomonitor.AudioRecorder;
import com.motorola.audiomonitor.ControlListener;
import com.motorola.audiomonitor.utils.DelayedRunner;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

/**
 * Performs a keyguard action with an audio session on a worker thread.
 */
public class KeyguardActionController {
    public KeyguardActionController(Context context) {
        // Java runs the workerThread field initializer before this body, so the thread already
        // exists. It must be started before its looper is used for workHandler, and the
        // DelayedRunner posts ScoTimeoutTask through that same handler.
        workerThread.start();
        workHandler = new Handler(workerThread.getLooper());
        appContext = context.getApplicationContext();
        delayedRunner = new DelayedRunner(workHandler, new ScoTimeoutTask(this));
    }

    static final String logTag =  "AMonitor." + KeyguardActionController.class.getSimpleName();

    AudioRecorder recorder;

    VoicePrompter audioSession;
    ScoResultListener callback;
    boolean trusted;
    final Object lock = new Object();

    /**
     * Created during construction, so it binds to the constructing thread's looper, which must
     * exist. It is passed to each VoicePrompter.
     */
    private final Handler mainHandler = new Handler();
    private final HandlerThread workerThread = new HandlerThread(KeyguardActionController.class.getSimpleName());
    final Handler workHandler;
    final DelayedRunner delayedRunner;

    final Context appContext;

    private final BroadcastReceiver bluetoothReceiver = new ScoStateReceiver(this);

    private final ControlListener focusListener = new RecordingStopCallback(this);

    /**
     * cleanUp unregisters this receiver when AppConfig.bluetoothTriggered is set, so it must be
     * registered by then. Unregistering a receiver that was never registered throws.
     */
    final void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        appContext.registerReceiver(bluetoothReceiver, filter);
    }

    private void unregisterBluetoothReceiver() {
        appContext.unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Posts the request to the worker thread.
     * @param callback receives the result of the keyguard action
     */
    public void performAsync(boolean trusted, ScoResultListener callback) {
        // Returns at once; ScoRequestTask runs later on the worker thread.
        workHandler.post(new ScoRequestTask(this, trusted, callback));
    }

    final void performKeyguardAction(int sampleRate) {
        if (EulaManager.enabled) {
            Log.d(logTag, "performKeyguardAction requestAudioFocus");
        }
        AudioFocusHelper.requestAudioFocus(appContext);
        synchronized (lock) {
            recorder = new AudioRecorder(false);
            recorder.addControlListener(focusListener);
            audioSession = new VoicePrompter(appContext, mainHandler, new AudioRequestListener(this));
            audioSession.setSampleRate(sampleRate);
            try {
                // The pause happens with lock held, so cleanUp cannot release the new recorder and
                // session during it.
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
        if (EulaManager.enabled) {
            Log.d(logTag, "performKeyguardAction");
        }
        MetricsUploader.getInstance().recordStandalone();
        // Runs synchronously on the calling thread with the session built above. The result is
        // delivered before cleanUp clears callback.
        UnlockResult result = KeyguardUnlocker.getInstance().unlockWithKeyguard(trusted, audioSession);
        if (EulaManager.enabled) {
            Log.d(logTag, "abandonAudioFocus");
        }
        AudioFocusHelper.abandonAudioFocus(appContext);
        if (callback != null) {
            callback.onResult(result);
        }
        cleanUp();
        MetricsUploader.getInstance().recordUnlock();
    }

    /**
     * Releases the audio session and recorder and stops the worker thread.
     */
    final void cleanUp() {
        // Everything is released under the same lock that performKeyguardAction holds while
        // building the recorder and session.
        synchronized (lock) {
            if (EulaManager.enabled) {
                Log.d(logTag, "cleanUp");
            }
            if (audioSession != null) {
                audioSession.release();
                audioSession = null;
            }
            if (recorder != null) {
                recorder.pause();
                recorder.removeAudioListener(audioSession);
                recorder.release();
                recorder.clearAllListeners();
                recorder = null;
            }

            if (callback != null) {
                callback = null;
            }
            if (AppConfig.bluetoothTriggered) {
                AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                am.stopBluetoothSco();
                delayedRunner.cancel();
                unregisterBluetoothReceiver();
            }
            // Drops pending worker tasks and ends the worker looper for good; the thread is never
            // restarted.
            workHandler.removeCallbacksAndMessages(null);
            workerThread.quit();
        }
    }
}
