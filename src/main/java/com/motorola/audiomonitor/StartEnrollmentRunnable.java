/*
 * Queued by MonitorBinder.isSpeechDetected; on the service handler it calls pauseTraining on the
 * service.
 */
package com.motorola.audiomonitor;

 class StartEnrollmentRunnable implements Runnable {
    final MonitorBinder owner;

    StartEnrollmentRunnable(MonitorBinder owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.pauseTraining();
    }
}
