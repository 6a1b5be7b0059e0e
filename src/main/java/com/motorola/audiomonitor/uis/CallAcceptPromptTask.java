/*
 * Builds the call-accept confirmation text from the activity's contactName, sets eosState to
 * EOS_CONFIRM_TTM_CALL, then speaks the text as a one-item list.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.Arrays;

class CallAcceptPromptTask implements Runnable {
    final TTMIncomingCallActivity activity;

    CallAcceptPromptTask(TTMIncomingCallActivity tTMIncomingCallActivity) {
        this.activity = tTMIncomingCallActivity;
    }

    @Override
    public void run() {
        String toSpeak = this.activity.getString(R.string.call_accept_confirmation, new Object[]{this.activity.contactName});
        // The state is assigned before speakPrompt is called, so it is already in place when
        // speaking starts.
        this.activity.eosState = PromptType.EOS_CONFIRM_TTM_CALL;
        this.activity.speakPrompt(Arrays.asList(new String[]{toSpeak}));
    }
}
