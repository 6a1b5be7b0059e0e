package com.motorola.audiomonitor.uis.training;

class FinishRecordingRunnable implements Runnable {
    final RecordingLevelListener outer;

    FinishRecordingRunnable(RecordingLevelListener outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The stage is set before the service is asked to check the conditions for a take.
        this.outer.activity.setStage(1);
        this.outer.activity.enrollManager.requestDeviceState();
    }
}
