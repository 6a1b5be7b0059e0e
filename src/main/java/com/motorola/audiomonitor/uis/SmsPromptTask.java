/*
 * Builds the incoming SMS read-or-ignore prompt from the sender's display name, puts the greeting
 * in front of it, then speaks it and listens with prompt type EOS_CONFIRM_TTM_SMS_LISTEN.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.talktome.TalkToMeUtils;

import java.util.Arrays;

class SmsPromptTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    SmsPromptTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        // The display name is derived from contactName, passed in twice, together with
        // senderNumber.
        String toSpeak = this.activity.getString(R.string.prompt_incoming_sms_read_or_ignore, new Object[]{TalkToMeUtils.getSenderDisplayName(this.activity.contactName, this.activity.contactName, this.activity.senderNumber)});
        // The greeting and the prompt are joined with no separator, so any spacing must come from
        // the strings themselves.
        String prompt = TalkToMeUtils.getGreeting(this.activity) + toSpeak;
        this.activity.promptAndListen(Arrays.asList(new String[]{prompt}), PromptType.EOS_CONFIRM_TTM_SMS_LISTEN);
    }
}
