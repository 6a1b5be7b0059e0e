/*
 * Runs EnrollmentThread.commitSpeakerData on the enrollment handler thread, where requestCommit
 * posts it.
 */
package com.motorola.audiomonitor;

class CommitTask implements Runnable {
    final EnrollmentThread owner;
    CommitTask(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.commitSpeakerData();
    }
}
