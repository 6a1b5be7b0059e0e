/*
 * Receives the service's remote callbacks for a MonitorClient and relays each to the client's
 * MonitorListener: onLevelChanged becomes onServiceStateChanged, onRangeChanged becomes
 * onEnrollmentEvent, onStarted becomes onTrainingModeChanged and onStopped becomes
 * onStatusChanged. Each method does nothing when the client was built with a null listener.
 */
package com.motorola.audiomonitor;

import android.util.Log;
import com.motorola.audiomonitor.utils.EulaManager;

class ListenerStub extends MonitorServiceListenerStub {
    /**
     * The client whose listener field is read on every callback; that field is final, so its null
     * check gives the same answer on every call.
     */
    final MonitorClient owner;

    ListenerStub(MonitorClient owner) {
        this.owner = owner;
    }

    @Override
    public void onLevelChanged(int value) {
        if (owner.listener != null) {
            if (EulaManager.enabled)
                Log.d(MonitorClient.logTag, "Service State Changed: " + value);
            if (owner.listener != null)
                owner.listener.onServiceStateChanged(value);
        }
    }

    @Override
    public void onRangeChanged(int event, int eventParam) {
        if (owner.listener != null) {
            if (EulaManager.enabled)
                Log.d(MonitorClient.logTag, "Enrollment Event: " + event + ", param0=" + eventParam);
            owner.listener.onEnrollmentEvent(event, eventParam);
        }
    }

    @Override
    public void onStarted(int mode) {
        if (owner.listener != null) {
            if (EulaManager.enabled)
                Log.d(MonitorClient.logTag, "Training Mode: " + mode);
            owner.listener.onTrainingModeChanged(mode);
        }
    }

    @Override
    public void onStopped(int status) {
        if (owner.listener != null)
            owner.listener.onStatusChanged(status);
    }

}
