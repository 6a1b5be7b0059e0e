/*
 * Carries one enrollment event's req and step values from RecordingLevelListener to the activity's
 * handleEnrollmentEvent, so the activity handles the event on its handler's thread.
 */
package com.motorola.audiomonitor.uis.training;

class UpdateLevelRunnable implements Runnable {
    final RecordingLevelListener outer;
    final int req;
    final int step;

    UpdateLevelRunnable(RecordingLevelListener outer, int req, int step) {
        this.outer = outer;
        this.req = req;
        this.step = step;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.outer.activity.handleEnrollmentEvent(this.req, this.step);
    }
}
