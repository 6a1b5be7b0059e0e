/*
 * Recognition module whose audio comes from a connected input plugin: feedBuffer pushes plugin
 * audio into the inherited dispatchAudio, and pause and resume are forwarded over IPC to the
 * plugin's callback. PluginStub creates it, and releasePlugin clears its callback.
 */
package com.motorola.audiomonitor.pluginservice;

import android.os.RemoteException;
import android.util.Log;

import app.inputplugin.ipc.IInputPlugin;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.VoconRecogModule;
import com.motorola.audiomonitor.utils.EulaManager;

public class AudioPlugin extends VoconRecogModule {
    private static final String TAG = "AMonitor." + AudioPlugin.class.getSimpleName();
    private IInputPlugin callback;

    public AudioPlugin() {
        super(AudioPlugin.class.getSimpleName());
    }

    public synchronized void setCallback(IInputPlugin callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void pause() {
        if (callback != null) {
            try {
                callback.reset();
                if (EulaManager.enabled) {
                    Log.d(TAG, "Stopped Audio");
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public synchronized void resume() {
        if (callback != null) {
            try {
                callback.pause();
                if (EulaManager.enabled) {
                    Log.d(TAG, "Started Audio");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to start Audio");
            }
        }
    }

    @Override
    public void resumeAt(int target, int end) {
        this.resume();
    }

    public void feedBuffer(ProtectedByteBuffer buffer) {
        dispatchAudio(buffer);
    }

    @Override
    public void clearAllListeners() {
        super.clearAllListeners();
    }
}
