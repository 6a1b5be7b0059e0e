/*
 * Runs on the activity's handler for each progress report from the speech player and acts only
 * when the two reported values match.
 */
package com.motorola.audiomonitor.uis.training;

class CaptureCompletionRunnable implements Runnable {
    final CaptureResultForwarder outer;
    final int resultA;
    final int resultB;

    CaptureCompletionRunnable(CaptureResultForwarder outer, int resultA, int resultB) {
        this.outer = outer;
        this.resultA = resultA;
        this.resultB = resultB;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Matching values run the stored follow-up action, if there is one, and then clear the
        // activity's speechPlayer field, so the next CaptureStartRunnable finds no player to clean
        // up.
        if (this.resultA == this.resultB) {
            if (this.outer.pendingAction.finishedAction != null) {
                this.outer.pendingAction.finishedAction.run();
            }
            this.outer.pendingAction.activity.speechPlayer = null;
        }
    }
}
