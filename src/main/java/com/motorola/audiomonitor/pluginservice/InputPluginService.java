/*
 * Bound service through which a single external input plugin registers and streams audio. The
 * binder is a PluginStub, the per-plugin objects live in the static activeSession, and the
 * plugin's binder lives in boundPlugin. Both are changed only while holding the
 * InputPluginService.class lock. Other code reaches the session through getActiveSession or
 * getActiveListener, and MonitorService is restarted whenever a plugin registers or is unset
 * through the stub's start.
 */
package com.motorola.audiomonitor.pluginservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.inputplugin.ipc.IInputPlugin;
import app.inputplugin.ipc.InputPluginServiceStub;
import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.utils.EulaManager;

public class InputPluginService extends Service {
    static final String TAG = "AMonitor." + InputPluginService.class.getSimpleName();
    
    static SttResultReporter activeSession;
   
    private static SttResultListener noOpListener = new NoOpPluginListener();
    
    IInputPlugin boundPlugin;
    InputPluginServiceStub binder = new PluginStub(this);
    final IBinder.DeathRecipient deathRecipient = new PluginDeathWatcher(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        if(EulaManager.enabled) Log.d(TAG, "A plugin bound");
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (InputPluginService.class) {
            releasePlugin();
        }
        
        if(EulaManager.enabled) Log.d(TAG, "Destroyed");
    }

    /**
     * Callers must hold the InputPluginService.class lock. Detaches the plugin callback from all
     * three session objects before dropping the session, then unlinks the death watcher.
     */
    final void releasePlugin() {
        if (activeSession != null) {
            activeSession.engine.setCallback((IInputPlugin) null);
            activeSession.config.setCallback((IInputPlugin) null);
            activeSession.host.setCallback((IInputPlugin) null);
            activeSession = null;
        }
        if (boundPlugin != null) {
            boundPlugin.asBinder().unlinkToDeath(deathRecipient, 0);
            boundPlugin = null;
        }
    }

    public static SttResultReporter getActiveSession() {
        SttResultReporter rep;
        synchronized (InputPluginService.class) {
            rep = activeSession;
        }
        return rep;
    }
    
    /**
     * Never returns null: with no session, a shared NoOpPluginListener absorbs results.
     */
    public static SttResultListener getActiveListener() {
        SttResultReporter session = getActiveSession();
        if(session == null)
            return noOpListener;
        else
            return session;
    }

    final void restartMonitorService() {
        Intent intent = new Intent(InputPluginService.this, MonitorService.class);
        stopService(intent);
        startService(intent);
    }
}
