/*
 * Receives monitor service callbacks for the training activity and hands them to the activity's
 * handler. Service state 1 starts training through ApplyThresholdRunnable, training mode 1 sets
 * stage 1 and requests the device state through FinishRecordingRunnable, and every enrollment
 * event goes to handleEnrollmentEvent. Status values are folded into the activity's peakLevel
 * directly on the calling thread, without the handler.
 */
package com.motorola.audiomonitor.uis.training;

import com.motorola.audiomonitor.MonitorListener;

class RecordingLevelListener extends MonitorListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingLevelListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override // com.motorola.audiomonitor.MonitorListener
    public void onServiceStateChanged(int state) {
        // Any other state value is ignored.
        if (state == 1) {
            this.activity.handler.post(new ApplyThresholdRunnable(this));
        }
    }

    @Override // com.motorola.audiomonitor.MonitorListener
    public void onTrainingModeChanged(int on) {
        // Only the value 1 acts; any other mode value posts nothing.
        if (1 == on) {
            this.activity.handler.post(new FinishRecordingRunnable(this));
        }
    }

    @Override // com.motorola.audiomonitor.MonitorListener
    public void onEnrollmentEvent(int req, int step) {
        // Events are passed on unfiltered; the activity decides what each (req, step) pair means.
        this.activity.handler.post(new UpdateLevelRunnable(this, req, step));
    }

    /**
     * Keeps the largest magnitude seen, so peakLevel never goes down. For example, -2 then 1
     * leaves 2.
     */
    @Override // com.motorola.audiomonitor.MonitorListener
    public void onStatusChanged(int error) {
        int level = Math.abs(error);
        if (level > this.activity.peakLevel) {
            this.activity.peakLevel = level;
        }
    }
}
