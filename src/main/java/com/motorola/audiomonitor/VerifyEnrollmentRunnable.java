/*
 * Queued by MonitorBinder.isRecognized; on the service handler it calls cancelTraining on the
 * service.
 */
package com.motorola.audiomonitor;

 class VerifyEnrollmentRunnable implements Runnable
{
    final MonitorBinder owner;

    VerifyEnrollmentRunnable(MonitorBinder owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.cancelTraining();
    }
}
