package com.motorola.audiomonitor.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Handler for the DSP controller. Passes all events, requests, etc. to
 * its associated state handler, and keeps track of state changes in the
 * process. 
 */
@SuppressLint("HandlerLeak")
class ServiceHandler extends Handler {

    final DspController service;

    public ServiceHandler(DspController service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Holding the controller's lock makes the handler call, the state-change check and the
        // next send one step for other code locking the controller.
        synchronized (service) {
            ServiceStateHandler oldState = service.state;

            // Delegate the message to the current state handler
            service.state.handleMessage(msg);

            if (EulaManager.enabled) {
                service.logTransition(msg, oldState, service.state);
            }
            // Notify listeners if the state changed
            if (!oldState.equals(service.state)) {
                service.notifyStateChanged(service.state);
            }

            // Process the next request, but only while exactly "connected".
            if (msg.what >= 2
                    && msg.what < 16
                    && "connected".equals(service.state.getName())) {
                service.sendNextRequest();
            }
        }
    }

}
