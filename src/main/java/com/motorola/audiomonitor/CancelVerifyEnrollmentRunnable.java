/*
 * Queued by MonitorBinder.setLowPower; on the service handler it calls verifyUtterance with the
 * flag captured at queuing time.
 */
package com.motorola.audiomonitor;

 class CancelVerifyEnrollmentRunnable implements Runnable {
    final MonitorBinder owner;
    final boolean enabled;

    CancelVerifyEnrollmentRunnable(MonitorBinder owner, boolean always){
        this.owner = owner;
        enabled = always;
    }

    @Override
    public void run() {
        owner.service.verifyUtterance(enabled);
    }
}
