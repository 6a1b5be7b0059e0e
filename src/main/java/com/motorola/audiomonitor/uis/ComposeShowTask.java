package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;

class ComposeShowTask implements Runnable {
    final SmsStateToneCallback handler;
    final RecordIndicatorFragment prompt;

    ComposeShowTask(SmsStateToneCallback smsStateToneCallback, RecordIndicatorFragment recordIndicatorFragment) {
        this.handler = smsStateToneCallback;
        this.prompt = recordIndicatorFragment;
    }

    @Override
    public void run() {
        // 0 is View.VISIBLE; cancel is shown and the indicator set to state 1 together.
        this.handler.activity.getCancelButton().setVisibility(0);
        this.prompt.setIndicatorState(1);
    }
}
