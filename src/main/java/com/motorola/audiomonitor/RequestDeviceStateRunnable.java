/*
 * Queued by MonitorBinder.hasError; on the service handler it calls finishTraining on the service.
 */
package com.motorola.audiomonitor;

 class RequestDeviceStateRunnable implements Runnable {
    final MonitorBinder owner;

    RequestDeviceStateRunnable(MonitorBinder owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.finishTraining();
    }
}
