/*
 * Bridges Java and a native DSP library. Command methods pass their arguments to native functions
 * and return the int status those give. The public handle* callbacks post messages to the Handler
 * given to init: what names the event (0 to 16), arg1 holds the status, and for some events arg2
 * or obj carries data. init must run before any callback, because the Handler and the wake lock
 * are set only there. The initialized and connected flags let destroy and disconnect skip native
 * calls when there is nothing to undo.
 */
package com.motorola.audiomonitor.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Handles native requests for DSP commands and handles responses.
 */
public class AudioDspControl implements DspControl {

    private static final String TAG = "AMonitor." + AudioDspControl.class.getSimpleName();
    private Context context;
    private Handler handler;
    /**
     * True from the end of nativeInit until the next destroy; while it is false, destroy skips
     * nativeDestroy.
     */
    private boolean initialized = false;
    /**
     * Set only when nativeConnect returns 0 and cleared only by disconnect. handleDisconnected
     * leaves it unchanged, so a later disconnect still calls nativeDisconnect.
     */
    private boolean connected = false;
    /**
     * Created in init and taken for 3000 ms on each key-phrase callback.
     */
    private PowerManager.WakeLock wakeLock;

    static {
        if (EulaManager.enabled) {
            Log.d(TAG, "Loading libraries");
        }
        // Runs once, when the class is initialized and before any native method can be called.
        // adspd is loaded before adspd-jni, and a caught exception is only logged.
        try {
            // TO DO: need to handle unsatisfied link
            System.loadLibrary("adspd");
            System.loadLibrary("adspd-jni");
        } catch (Exception e) {
            Log.e(TAG, "Failed to load library, exception=" + e);
        }
    }

    /**
     * Stores the context and Handler, then starts the native side. initialized is set only after
     * nativeInit returns, and the wake lock is built from the stored context last.
     */
    @Override
    public synchronized void init(Context context, Handler handler) {
        if (EulaManager.enabled) {
            Log.d(TAG, "init");
        }
        this.context = context;
        this.handler = handler;
        nativeInit();
        initialized = true;
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off.
        wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
    }

    /**
     * Tears down native state once per init. Because of the initialized guard, extra calls return
     * early, including the one from finalize.
     */
    @Override
    public synchronized void destroy() {
        if (EulaManager.enabled) {
            Log.d(TAG, "destroy");
        }

        if (!initialized) {
            if (EulaManager.enabled) {
                Log.d(TAG, "destroy: ignored");
            }
            return;
        }
        nativeDestroy();
        initialized = false;
    }

    /**
     * Runs when the collector reclaims the object. disconnect comes before destroy, the reverse of
     * init then connect, and super.finalize runs in finally even if either call throws.
     */
    @Override
    protected void finalize() throws Throwable {
        if (EulaManager.enabled) {
            Log.d(TAG, "finalize:");
        }

        try {
            disconnect();
            destroy();
        } finally {
            super.finalize();
        }

        if (EulaManager.enabled) {
            Log.d(TAG, "finalize: done");
        }
    }

    /**
     * Returns the status from nativeConnect unchanged, and only 0 marks the object connected. For
     * example, a result of -1 leaves connected as it was, so a disconnect after a failed first
     * connect does nothing.
     */
    @Override
    public synchronized int connect() {
        if (EulaManager.enabled) {
            Log.d(TAG, "connect");
        }

        int result = nativeConnect();
        if (result == 0) {
            connected = true;
        }
        return result;
    }

    /**
     * Calls nativeDisconnect only after a successful connect and clears the flag, so a second call
     * does nothing.
     */
    @Override
    public synchronized void disconnect() {
        if (EulaManager.enabled) {
            Log.d(TAG, "disconnect");
        }

        if (!connected) {
            if (EulaManager.enabled) {
                Log.d(TAG, "disconnect: ignored");
            }
            return;
        }
        nativeDisconnect();
        connected = false;
    }

    /**
     * Not part of DspControl. Firmware load outcomes reach the handler as what 0 through
     * handleFirmwareLoaded.
     */
    public int loadFirmware() {
        if (EulaManager.enabled) {
            Log.d(TAG, "loadFirmware");
        }

        return nativeLoadFirmware();
    }

    /**
     * Like loadFirmware, this and the following command methods are not synchronized, and the
     * native code they call does not lock this object, unlike init, destroy, connect and
     * disconnect. Each returns the native int as is.
     */
    @Override
    public int loadAcousticModel(String model) {
        if (EulaManager.enabled) {
            Log.d(TAG, "loadAcousticModel: file=" + model);
        }

        return nativeLoadAcousticModel(model);
    }

    @Override
    public int loadLanguageModel(String dictionary) {
        if (EulaManager.enabled) {
            Log.d(TAG, "loadLanguageModel: file=" + dictionary);
        }

        return nativeLoadLanguageModel(dictionary);
    }

    @Override
    public int setEventLogEnabled(int set) {
        if (EulaManager.enabled) {
            Log.d(TAG, "eventLogCtrl: enable=" + set);
        }

        return nativeEventLogCtrl(set);
    }

    @Override
    public int setAudioLogEnabled(int set) {
        if (EulaManager.enabled) {
            Log.d(TAG, "audioLogCtrl: enable=" + set);
        }

        return nativeAudioLogCtrl(set);
    }

    @Override
    public int setAudioBufferRequest(int msecs) {
        if (EulaManager.enabled) {
            Log.d(TAG, "audioBufCtrl: req=" + msecs);
        }

        return nativeAudioBufCtrl(msecs);
    }

    @Override
    public int setDockState(int state) {
        if (EulaManager.enabled) {
            Log.d(TAG, "dockState: state=" + state);
        }

        return nativeDockState(state);
    }

    @Override
    public int setRecognitionState(int start, int triggerFrames) {
        if (EulaManager.enabled) {
            Log.d(TAG, "recognitionCtrl: state=" + start + ", flags=" + triggerFrames);
        }

        return nativeRecognitionCtrl(start, triggerFrames);
    }

    @Override
    public int getNoiseEstimate(int msecs) {
        if (EulaManager.enabled) {
            Log.d(TAG, "getNoiseEstimate: req=" + msecs);
        }

        return nativeGetNoiseEstimate(msecs);
    }

    /**
     * Uses delay type 0; getApDelay uses type 1.
     */
    @Override
    public int getTriggerDelay() {
        if (EulaManager.enabled) {
            Log.d(TAG, "requestTriggerDelay");
        }
        return nativeRequestAudioDelay(0);
    }

    @Override
    public int getApDelay() {
        if (EulaManager.enabled) {
            Log.d(TAG, "getAPDelay");
        }
        return nativeRequestAudioDelay(1);
    }

    @Override
    public int getDspVersion() {
        if (EulaManager.enabled) {
            Log.d(TAG, "dspVersion");
        }

        return nativeDspVersion();
    }

    @Override
    public int getModeTimes() {
        if (EulaManager.enabled) {
            Log.d(TAG, "modeTimes");
        }

        return nativeModeTimes();
    }

    /**
     * Posts what 0 with the status in arg1, 0 in arg2 and a null obj. The other status-only
     * callbacks follow the same pattern with their own what codes; note that recognition control
     * uses 11 and dock state uses 10.
     */
    public void handleFirmwareLoaded(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleFirmwareLoaded: status=" + status);
        }
        Message message = handler.obtainMessage(0, status, 0, null);
        handler.sendMessage(message);
    }

    /**
     * Takes the wake lock before posting what 1, so the CPU stays awake until the handler runs.
     * This message carries no status.
     */
    public void handleKeyPhraseRecognized() {
        acquireWakeLock();
        if (EulaManager.enabled) {
            Log.d(TAG, "handleKeyPhraseRecognized");
        }
        handler.sendEmptyMessage(1);
    }

    public void handleAcousticModelLoaded(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleAcousticModelLoaded: status=" + status);
        }
        Message message = handler.obtainMessage(2, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleLanguageModelLoaded(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleLanguageModelLoaded: status=" + status);
        }
        Message message =
                handler.obtainMessage(3, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleMicTest(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleMicTest: status=" + status);
        }
        Message message = handler.obtainMessage(4, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleSensorHubTest(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleSensorHubTest: status=" + status);
        }
        Message message = handler.obtainMessage(5, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleInterruptTest(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleInterruptTest: status=" + status);
        }
        Message message = handler.obtainMessage(6, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleEventLogCtrl(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleEventLogCtrl: status=" + status);
        }
        Message message = handler.obtainMessage(7, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleAudioLogCtrl(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleAudioLogCtrl: status=" + status);
        }
        Message message = handler.obtainMessage(8, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleAudioBufCtrl(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleAudioBufCtrl: status=" + status);
        }
        Message message = handler.obtainMessage(9, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleRecognitionCtrl(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleRecognitionCtrl: status=" + status);
        }
        Message message =
                handler.obtainMessage(11, status, 0, null);
        handler.sendMessage(message);
    }

    public void handleDockState(int status) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleDockState: status=" + status);
        }
        Message message = handler.obtainMessage(10, status, 0, null);
        handler.sendMessage(message);
    }

    /**
     * Posts what 12 with the status in arg1, the estimate in arg2 and the spectrum array as obj.
     * age is only logged and is not passed on.
     */
    public void handleNoiseEstimateComplete(int status, int age, int estimate,
                                            short[] spectrum) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleNoiseEstimateComplete: status=" + status + ", value=" + estimate
                    + ", age=" + age);
        }
        Message message =
                handler.obtainMessage(12, status, estimate,
                        spectrum);
        handler.sendMessage(message);
    }

    /**
     * Posts what 15 with the status in arg1 and the delay in arg2. obj is always Integer 0, so the
     * message does not say whether type 0 or type 1 was asked for.
     */
    public void handleAudioDelayResponse(int status, int delay) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleAudioDelayResponse: status=" + status + ",delay=" + delay);
        }
        Message message = handler.obtainMessage(15,
                status, delay, Integer.valueOf(0));
        handler.sendMessage(message);
    }

    /**
     * Posts what 13 with the version string as obj; handleModeTimes below posts what 14 with the
     * times array as obj.
     */
    public void handleDspVersion(int status, String version) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleDspVersion: version=" + version);
        }
        Message message = handler.obtainMessage(13, status, 0,
                version);
        handler.sendMessage(message);
    }

    public void handleModeTimes(int status, int[] times) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleModeTimes: modeTimes=" + times.length);
        }
        Message message = handler.obtainMessage(14, status, 0, times);
        handler.sendMessage(message);
    }

    /**
     * Posts what 16 but leaves the connected flag set.
     */
    public void handleDisconnected() {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleDisconnected");
        }

        handler.sendEmptyMessage(16);
    }

    /**
     * Releasing any held lock first makes each trigger start a single new 3000 ms timeout. For
     * example, with two triggers 2 s apart, the lock is held until 3 s after the second.
     */
    private void acquireWakeLock() {
        releaseWakeLock();
        wakeLock.acquire(3000L);
        if (EulaManager.enabled) {
            Log.d(TAG, "acquire wakelock");
        }
    }

    /**
     * The null check covers calls made before init, and isHeld avoids releasing a lock that is not
     * held, which the platform rejects with an exception.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            if (EulaManager.enabled) {
                Log.d(TAG, "release wakelock");
            }
        }
    }

    /*
     * Native methods
     */
    private synchronized native void nativeDestroy();

    /**
     * These native methods come from the libraries loaded by the static block. Only nativeDestroy,
     * nativeInit, nativeConnect and nativeDisconnect lock this object.
     */
    private synchronized native void nativeInit();

    private synchronized native int nativeConnect();

    private synchronized native void nativeDisconnect();

    private native int nativeLoadFirmware();

    private native int nativeLoadAcousticModel(String acousticModelFile);

    private native int nativeLoadLanguageModel(String languageModelFile);

    private native int nativeEventLogCtrl(int start);

    private native int nativeAudioLogCtrl(int start);

    private native int nativeAudioBufCtrl(int milliseconds);

    private native int nativeDockState(int docked);

    private native int nativeRecognitionCtrl(int start, int frames);

    private native int nativeModeTimes();

    private native int nativeDspVersion();

    private native int nativeGetNoiseEstimate(int milliseconds);

    private native int nativeRequestAudioDelay(int type);
}
