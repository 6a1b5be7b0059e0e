package com.motorola.audiomonitor.service;

import android.os.Message;

/**
 * Abstract service state handler class. Each instance of the sub-class
 * is associated with a particular state of the service. Included are
 * values for the name and the label of the state.
 * 
 */
abstract class ServiceStateHandler {

    /**
     * Subclasses read and assign the controller's fields directly, state included.
     */
    final DspController service;

    private final String name;
    private final String label;

    public ServiceStateHandler(DspController service, String name,
            String label) {
        this.service = service;
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Runs inside ServiceHandler's lock on the controller, after the old state is saved.
     */
    public abstract void handleMessage(Message msg);
    
}
