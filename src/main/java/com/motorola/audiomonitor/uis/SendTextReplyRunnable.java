/*
 * Runnable that speaks two items through the missed-call activity with the reply-confirmation
 * prompt type: first the given text, then the send-text question.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.ArrayList;
import java.util.List;

class SendTextReplyRunnable implements Runnable
{
    final String text;
    final TTMMissedCallSMSActivity activity;

    SendTextReplyRunnable(TTMMissedCallSMSActivity activity, String text)
    {
        this.activity = activity;
        this.text = text;
    }

    public void run()
    {
        // List order sets speaking order, so the caller's text comes before the fixed question.
        List<String> list = new ArrayList<>();
        list.add(text);
        list.add(activity.getString(R.string.prompt_missed_call_send_text2));
        activity.speakPrompt(list, PromptType.EOS_CONFIRM_TTM_SMS_REPLY);
    }
}
