/*
 * Lazily created singleton that turns an external trigger call into a fixed score of 95, delivered
 * to the registered listener with this object passed as the recording lifecycle. Static entry
 * points lock the class and instance methods lock the object, so trigger, release and setListener
 * can be called from different threads. The arm, disarm, reset and onStopped callbacks are empty.
 */
package com.motorola.audiomonitor;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class VoiceTrigger implements RecordingLifecycle {
    private static final String TAG;
    private static VoiceTrigger instance;
    private VoiceTriggerListener listener;

    static {
        TAG = "AMonitor." + VoiceTrigger.class.getSimpleName();
        instance = null;
    }

    /**
     * Only the first call creates the instance. The constructor does not keep the context.
     */
    public static synchronized VoiceTrigger getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceTrigger(context);
        }
        return instance;
    }

    /**
     * With no instance, the call is only logged. With an instance but no listener, requestTrigger
     * logs a warning and returns false, and that result is discarded here.
     */
    public static synchronized void trigger() {
        if (instance == null) {
            if (EulaManager.enabled) {
                Log.d(TAG, "VR command not handled.");
            }
        } else {
            instance.requestTrigger();
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            // onStopped is empty, so release only drops the instance. The next getInstance creates
            // a fresh instance with no listener.
            instance.onStopped();
            instance = null;
        }
    }

    private VoiceTrigger(Context context) {
    }

    public synchronized void setListener(VoiceTriggerListener listener) {
        this.listener = listener;
    }

    /**
     * Called while the class lock is held, and then takes the instance lock as well. This nesting
     * is always in class-then-instance order.
     */
    private synchronized boolean requestTrigger() {
        boolean result = false;

        if (listener == null) {
            Log.w(TAG, "VR trigger not requested yet.");
        } else {
            listener.onTriggerScore(95.0f, this);
            result = true;
        }

        return result;
    }

    @Override
    public void disarm() {
    }

    @Override
    public void reset() {
    }

    @Override
    public synchronized void onStopped() {
    }

    @Override
    public void arm() {

    }
}
