package com.motorola.audiomonitor;

/**
 * Base class with empty methods, so a client overrides only the reports it needs. Connection
 * changes come from MonitorConnection, and service reports come through ListenerStub.
 */
public class MonitorListener {

    /**
     * Lets you know when you have a monitor and when you've lost one
     * @param connected true when you've got a monitor to make calls on
     */
    public void onConnectionChanged(boolean connected) {
    }

    /**
     * Reports the state of the service
     * @param state the service state
     */
    public void onServiceStateChanged(int state) {
    }

    /**
     * Reports an event of the enrollment process
     * @param event the enrollment event
     * @param eventParam the parameter of the event
     */
    public void onEnrollmentEvent(int event, int eventParam) {
    }

    /**
     * Reports the training mode of the service
     * @param mode the training mode
     */
    public void onTrainingModeChanged(int mode) {
    }

    /**
     * Reports a status sent by the service
     * @param status the status
     */
    public void onStatusChanged(int status) {
    }
}
