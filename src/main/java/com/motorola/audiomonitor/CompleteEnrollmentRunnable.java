/*
 * Queued by MonitorBinder.isQuiet; on the service handler it calls resumeTraining on the service.
 */
package com.motorola.audiomonitor;

 class CompleteEnrollmentRunnable implements Runnable{
    final MonitorBinder owner;

    CompleteEnrollmentRunnable(MonitorBinder owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.resumeTraining();
    }
}
