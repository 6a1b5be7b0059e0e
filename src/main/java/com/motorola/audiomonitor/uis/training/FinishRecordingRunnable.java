package com.motorola.audiomonitor.uis.training;

class FinishRecordingRunnable implements Runnable {
    final RecordingLevelListener outer;

    FinishRecordingRunnable(RecordingLevelListener outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The stage is set before the manager is told training mode is on.
        this.outer.activity.setStage(1);
        this.outer.activity.enrollManager.onTrainingModeOn();
    }
}
