/*
 * Runs on the monitor service's handler and starts monitoring only when no training session
 * exists. It checks and starts while holding the service's lock, so other code synchronized on the
 * service cannot act in between.
 */
package com.motorola.audiomonitor;

class StartMonitorTask implements Runnable {
    final MonitorStateListener owner;

    StartMonitorTask(MonitorStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.service) {
            if (this.owner.service.trainingSession == null) {
                this.owner.service.startMonitoring();
            }
        }
    }
}
