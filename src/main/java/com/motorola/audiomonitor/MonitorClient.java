/*
 * Gives an app a local handle on MonitorService: it binds to the service, keeps the remote
 * interface in monitor while bound, and forwards each request method to one remote call. Binding
 * is asynchronous, so monitor stays null until MonitorConnection receives onServiceConnected;
 * calls made before that, or after disconnect or a lost connection, return false without doing
 * anything. A RemoteException is logged and also yields false. A true result means the service
 * accepted the request, which for most calls only means it was queued on the service's handler.
 */
package com.motorola.audiomonitor;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;
import com.motorola.audiomonitor.utils.EulaManager;

public class MonitorClient {
    final static String logTag = "AMonitor." + MonitorClient.class.getSimpleName();

    /**
     * One stub per client, reused for every registration and unregistration, so disconnect removes
     * the same object that was registered.
     */
    final MonitorServiceListener callback = new ListenerStub(this);

    final MonitorListener listener;
    private final Context context;

    public MonitorClient(Context context, MonitorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Set by MonitorConnection when bound and cleared on disconnect or loss of the service;
     * non-null means remote calls can be attempted.
     */
    IAudioMonitor monitor;
    private ServiceConnection connection;

    public void connect() {
        bindToService(false);
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created for the binding; nothing happens
     * while a monitor is already held.
     */
    public void bindToService(boolean startService) {
        if (monitor == null) {
            connection = new MonitorConnection(this);
            Intent aidlIntent = new Intent(context, MonitorService.class);
            context.bindService(aidlIntent, connection, Context.BIND_AUTO_CREATE);
        }

    }

    public void disconnect() {
        // The callback is removed only when a listener exists, matching MonitorConnection, which
        // registers it only in that case.
        if (monitor != null) {
            if (EulaManager.enabled)
                Log.d(logTag, "Disconnected from Monitor Service");
            try {
                if (listener != null)
                    monitor.unregisterCallback(callback);
            } catch (RemoteException e) {
                Log.e(logTag, "Failed to remove aidl listener");
            }
            monitor = null;
        }
        // Unbinding happens even when no monitor has arrived yet, so a binding still in progress
        // is also dropped.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }

    /**
     * Starts the service apart from any binding, so it can keep running after disconnect unbinds.
     */
    public void startService() {
        context.startService(new Intent(context, MonitorService.class));
    }

    public boolean stopMonitor() {
        boolean result = false;
        if (monitor != null) {
            try {
                monitor.stopMonitoring();
                result = true;
            } catch (RemoteException e) {
                Log.e(logTag, "Restart failure on stop");
            }
        }
        return result;
    }

    /**
     * Yields false when the service is not enabled, because the remote startMonitoring throws
     * RemoteException in that case.
     */
    public boolean restartMonitor() {
        boolean result = false;
        if (monitor != null) {
            try {
                monitor.startMonitoring();
                result = true;
            } catch (RemoteException e) {
                Log.e(logTag, "Restart failure on remote");
            }
        }
        return result;
    }

    /**
     * Passes params to the remote checkPermission, which queues training with that text; false
     * when the service is disabled.
     */
    public boolean startTraining(String params) {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.checkPermission(params);
            } catch (RemoteException e) {
                Log.e(logTag, "startTraining failure on remote");
            }
        }
        return result;
    }

    public boolean stopTraining(boolean restart) {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.setEnabled(restart);
            } catch (RemoteException e) {
                Log.e(logTag, "stopTraining failure on remote");
            }
        }
        return result;
    }

    public boolean startEnrollment() {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.isSpeechDetected();
            } catch (RemoteException e) {
                Log.e(logTag, "startEnrollment failure on remote");
            }
        }
        return result;
    }

    public boolean completeEnrollment() {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.isQuiet();
            } catch (RemoteException e) {
                Log.e(logTag, "completeEnrollment failure on remote");
            }
        }
        return result;
    }

    public boolean verifyEnrollment() {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.isRecognized();
            } catch (RemoteException e) {
                Log.e(logTag, "verifyEnrollment failure on remote");
            }
        }
        return result;
    }

    public boolean cancelVerifyEnrollment(boolean always) {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.setLowPower(always);
            } catch (RemoteException e) {
                Log.e(logTag, "cancelVerifyEnrollment failure on remote");
            }
        }
        return result;
    }

    public boolean requestDeviceState() {
        boolean result = false;
        if (monitor != null) {
            try {
                result = monitor.hasError();
            } catch (RemoteException e) {
                Log.e(logTag, "requestDeviceState failure on remote");
            }
        }
        return result;
    }
}
