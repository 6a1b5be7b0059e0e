/*
 * Speaks the generic did-not-understand prompt as a one-item list and listens again, passing
 * EOS_CONFIRM_TTM_SMS_COMPOSE as the prompt type for that turn.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.Arrays;

class NotUnderstoodPromptTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    NotUnderstoodPromptTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        String toSpeak = this.activity.getString(R.string.prompt_did_not_understand_generic);
        this.activity.promptAndListen(Arrays.asList(new String[]{toSpeak}), PromptType.EOS_CONFIRM_TTM_SMS_COMPOSE);
    }
}
