/*
 * Queued by MonitorBinder.isListening; asks the service's audio service for a noise estimate with
 * argument 1, skipping it when none exists.
 */
package com.motorola.audiomonitor;

 class ResetStateRunnable implements Runnable{
    final MonitorBinder owner;

    ResetStateRunnable(MonitorBinder owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.service.audioService != null)
            owner.service.audioService.requestNoiseEstimate(1);
    }
}
