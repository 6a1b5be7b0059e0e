/*
 * Queued by MonitorBinder.startMonitoring; stops the recognizer before starting monitoring, so
 * monitoring begins from a stopped recognizer.
 */
package com.motorola.audiomonitor;

 class StartMonitorRunnable implements Runnable {
    final MonitorBinder owner;

    StartMonitorRunnable(MonitorBinder owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.stopRecognizer();
        owner.service.startMonitoring();
    }
}
