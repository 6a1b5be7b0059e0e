/*
 * Per-plugin record holding the plugin's name and its registration flags, which AudioFlags keeps.
 * notifyInfo forwards a name to the plugin through setSource, and does nothing once releasePlugin
 * has cleared the callback.
 */
package com.motorola.audiomonitor.pluginservice;

import android.os.RemoteException;
import android.util.Log;

import app.inputplugin.ipc.AudioFlags;
import app.inputplugin.ipc.IInputPlugin;

public class PluginSession extends AudioFlags {
    private static final String TAG = "AMonitor." + PluginSession.class.getSimpleName();
    private IInputPlugin callback;
    private final String pluginName;

    public PluginSession(String pluginName, int flags) {
        super(flags);
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public synchronized void setCallback(IInputPlugin callback) {
        this.callback = callback;
    }

    public synchronized void notifyInfo(String pluginName) {
        // A RemoteException is logged and swallowed, so a failed notification never reaches the
        // caller.
        if (callback != null) {
            try {
                callback.setSource(pluginName);
            } catch (RemoteException e) {
                Log.e(TAG, "Failure on infoNotify");
            }
        }
    }
}
