/*
 * Runs EnrollmentThread.doStart on the enrollment handler thread, where beginEnrollment posts it.
 */
package com.motorola.audiomonitor;

class DoStartTask implements Runnable {
    final EnrollmentThread owner;
    DoStartTask(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.doStart();
    }
}
