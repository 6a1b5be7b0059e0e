package com.motorola.audiomonitor.uis.training;

import android.view.View;

import com.motorola.audiomonitor.MonitorClient;

/**
 * Record, continue, the mic and the error illustration. The first tap connects to the monitor
 * service, which starts training once it reports that it runs. Later taps ask the service to check
 * the conditions; a clear check (event 12) prompts for the next take.
 */
class RecordingContinueClickListener implements View.OnClickListener {
    final TrainingTriggerRecordingActivity activity;

    RecordingContinueClickListener(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.enrollManager == null) {
            this.activity.enrollManager = new MonitorClient(this.activity, this.activity.enrollCallback);
            this.activity.enrollManager.startService();
            this.activity.enrollManager.connect();
        } else {
            this.activity.enrollManager.requestDeviceState();
        }
    }
}
