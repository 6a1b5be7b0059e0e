/*
 * Posted to the monitor service's handler on a disconnected event, so the recognizer stops on that
 * thread.
 */
package com.motorola.audiomonitor;

class StopMonitorTask implements Runnable {
    final MonitorStateListener owner;

    StopMonitorTask(MonitorStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.service.stopRecognizer();
    }
}
