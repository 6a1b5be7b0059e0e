/*
 * Speaks the generic recognizer-error prompt as a one-item list and listens again, passing
 * EOS_CONFIRM_TTM_SMS_ERROR as the prompt type.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.Arrays;

class RecognizerErrorPromptTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    RecognizerErrorPromptTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        String toSpeak = this.activity.getString(R.string.prompt_recognizer_generic_error);
        this.activity.promptAndListen(Arrays.asList(new String[]{toSpeak}), PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
    }
}
