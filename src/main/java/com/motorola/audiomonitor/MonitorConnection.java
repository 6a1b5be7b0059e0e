/*
 * Android's binding callback for MonitorClient: it stores the bound interface in the client's
 * monitor field, tells the client's listener about each connection change, and registers the
 * client's callback stub.
 */
package com.motorola.audiomonitor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import com.motorola.audiomonitor.utils.EulaManager;

class MonitorConnection implements ServiceConnection {
    final MonitorClient owner;

    MonitorConnection(MonitorClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        if (EulaManager.enabled)
            Log.d(MonitorClient.logTag, "Connected to Monitor Service");
        owner.monitor = MonitorServiceStub.asInterface(binder);
        if (owner.listener != null)
            owner.listener.onConnectionChanged(true);
        // Registration makes the service report its current level during the call, so the listener
        // gets onServiceStateChanged right after onConnectionChanged(true).
        try {
            if (owner.listener != null)
                owner.monitor.registerCallback(owner.callback);
        } catch (RemoteException e) {
            Log.e(MonitorClient.logTag, "Failed to add aidl listener");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        if (EulaManager.enabled)
            Log.d(MonitorClient.logTag, "Disconnected from Monitor Service");
        // Only monitor is cleared; the binding stays in place, so Android can call
        // onServiceConnected again if the service comes back.
        owner.monitor = null;

        if (owner.listener != null)
            owner.listener.onConnectionChanged(false);
    }
}
