/*
 * Runnable that SmsStateToneCallback posts for conversation state 2. It shows the cancel button
 * and sets the record indicator to state 1, the same steps as ComposeShowTask.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;

class SendShowTask implements Runnable {
    final SmsStateToneCallback handler;
    final RecordIndicatorFragment prompt;

    SendShowTask(SmsStateToneCallback smsStateToneCallback, RecordIndicatorFragment recordIndicatorFragment) {
        this.handler = smsStateToneCallback;
        this.prompt = recordIndicatorFragment;
    }

    @Override
    public void run() {
        this.handler.activity.getCancelButton().setVisibility(View.VISIBLE);
        this.prompt.setIndicatorState(1);
    }
}
