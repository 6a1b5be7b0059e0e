/*
 * Bridges the recording lifecycle to a connected plugin: arming and disarming call the plugin's
 * start and stop over IPC, reset re-arms, and onStopped disarms and drops the voice-trigger
 * listener. PluginStub drives the other direction, turning the plugin's stop and reset calls into
 * fireTrigger and fireCancel on that listener.
 */
package com.motorola.audiomonitor.pluginservice;

import android.os.RemoteException;
import android.util.Log;

import app.inputplugin.ipc.IInputPlugin;
import com.motorola.audiomonitor.RecordingLifecycle;
import com.motorola.audiomonitor.VoiceTriggerListener;

public class TriggerNotifier implements RecordingLifecycle {
    private static final String TAG = "AMonitor." + TriggerNotifier.class.getSimpleName();

    private IInputPlugin callback;
    private VoiceTriggerListener listener;

    public synchronized void setCallback(IInputPlugin callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void arm() {
        // A cleared callback makes this a no-op; a RemoteException is logged, not rethrown.
        if (callback != null) {
            try {
                callback.start();
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public synchronized void disarm() {
        if (callback != null) {
            try {
                callback.stop();
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void reset() {

        arm();
    }

    @Override
    public void onStopped() {

        disarm();
        listener = null;
    }

    public void setListener(VoiceTriggerListener listener) {
        this.listener = listener;
    }

    public void fireTrigger() {
        if (listener != null) {
            // The trigger score is always 0.0F, with this notifier passed as the source.
            listener.onTriggerScore(0.0F, this);
        }
    }

    public void fireCancel() {
        if (listener != null) {
            listener.onTriggerResult(this);
        }
    }
}
