/*
 * Runs EnrollmentThread.detachDetector on the enrollment handler thread, where detach posts it.
 */
package com.motorola.audiomonitor;

class DetachTask implements Runnable {
    final EnrollmentThread owner;
    DetachTask(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.detachDetector();
    }
}
