/*
 * Runnable that SmsStateToneCallback posts with runOnUiThread for conversation state 0. It works
 * on the cancel button of the SMS activity and on the record indicator fragment given at
 * construction.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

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
        // Cancel is shown and the indicator set to state 1 together.
        this.handler.activity.getCancelButton().setVisibility(View.VISIBLE);
        this.prompt.setIndicatorState(1);
    }
}
