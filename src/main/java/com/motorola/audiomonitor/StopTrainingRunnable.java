/*
 * Queued by MonitorBinder.setEnabled; passes the caller's flag to stopTraining, then calls
 * startMonitoring whatever the flag's value.
 */
package com.motorola.audiomonitor;

 class StopTrainingRunnable implements Runnable{
    final MonitorBinder owner;
    final boolean enabled;

    StopTrainingRunnable(MonitorBinder owner, boolean startAfterStop){
        this.owner = owner;
        enabled = startAfterStop;
    }

    @Override
    public void run() {
        owner.service.stopTraining(enabled);
        owner.service.startMonitoring();
    }
}
