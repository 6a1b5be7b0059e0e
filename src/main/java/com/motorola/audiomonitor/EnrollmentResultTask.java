/*
 * Carries a success flag and error code onto the enrollment handler thread, where
 * postEnrollmentResult posts it, and hands both to onEnrollmentResult.
 */
package com.motorola.audiomonitor;

class EnrollmentResultTask implements Runnable {
    final EnrollmentThread owner;
    final boolean success;
    final int errorCode;
    EnrollmentResultTask(EnrollmentThread owner, boolean success,
            int errorCode) {
        this.owner = owner;
        this.success = success;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        owner.onEnrollmentResult(success, errorCode);
    }
}
