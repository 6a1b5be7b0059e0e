/*
 * Keeps the controller's helperService field in step with the bound helper service: it is set to
 * the binder's interface on connect and cleared to null on disconnect.
 */
package com.motorola.audiomonitor.uis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the helper service that types the spoken PIN into the keyguard.
 */
class VoicePinServiceConnection implements ServiceConnection {
    final PinUnlockController controller;

    VoicePinServiceConnection(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
            controller.helperService = app.helper.ipc.HelperServiceStub.asInterface(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this) {
            // Cleared so the controller stops holding an interface to a service that has gone
            // away.
            controller.helperService = null;
        }
    }
}
