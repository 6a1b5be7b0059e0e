/*
 * Process-wide singleton that turns voice commands into trigger callbacks. Creating it registers a
 * receiver for headset plug broadcasts, and onVoiceCommand alternates between reporting a trigger
 * score and a trigger result to the listener. destroy unregisters the receiver and drops the
 * instance. The triggered flag and listener change only in synchronized methods.
 */
package com.motorola.audiomonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class HeadsetVoiceTrigger implements RecordingLifecycle {

    static final String TAG;
    private static HeadsetVoiceTrigger instance = null;
    private final Context context;
    private final BroadcastReceiver headsetReceiver;
    private VoiceTriggerListener listener;
    private boolean triggered;

    private HeadsetVoiceTrigger(Context appContext) {
        triggered = false;
        headsetReceiver = new HeadsetPlugReceiver(this);
        context = appContext;
        registerReceiver();
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized HeadsetVoiceTrigger getInstance(Context appContext) {
        if (instance == null) {
            instance = new HeadsetVoiceTrigger(appContext);
        }
        return instance;
    }

    /**
     * Without an instance the command is dropped and only logged when logging is enabled;
     * otherwise it toggles the trigger.
     */
    public static synchronized void onVoiceCommand() {
        if (instance == null) {
            if (EulaManager.enabled) {
                Log.d(TAG, "VR command not handled.");
            }
        } else {
            instance.toggleTrigger();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        context.registerReceiver(headsetReceiver, filter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(headsetReceiver);
    }

    /**
     * Stops the instance so its receiver is unregistered, then clears it so the next getInstance
     * registers a new one.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.onStopped();
            instance = null;
        }
    }

    @Override
    public void arm() {
    }

    @Override
    public synchronized void reset() {
        triggered = false;
    }

    @Override
    public void disarm() {
    }

    @Override
    public synchronized void onStopped() {
        triggered = false;
        unregisterReceiver();
    }

    public synchronized void setListener(VoiceTriggerListener triggerListener) {
        listener = triggerListener;
    }

    /**
     * Reports a result at once and clears triggered, so the next voice command starts again with a
     * score; returns false when no listener is set.
     */
    final synchronized boolean triggerNow() {
        boolean handled = false;
        if (listener == null) {
            Log.w(TAG, "VR trigger not requested yet.");
        } else {
            triggered = false;
            listener.onTriggerResult(this);
            handled = true;
        }
        return handled;
    }

    /**
     * The first command after a reset reports score 0.0 and sets triggered; the next reports the
     * result and clears it.
     */
    private synchronized boolean toggleTrigger() {
        boolean handled = false;
        if (listener == null) {
            Log.w(TAG, "VR trigger not requested yet.");
        } else {
            if (!triggered) {
                triggered = true;
                listener.onTriggerScore(0.0F, this);
            } else {
                triggered = false;
                listener.onTriggerResult(this);
            }
            handled = true;
        }
        return handled;
    }

    static
    {
        TAG = (new StringBuilder()).append("AMonitor.").append(HeadsetVoiceTrigger.class.getSimpleName()).toString();
    }

}
