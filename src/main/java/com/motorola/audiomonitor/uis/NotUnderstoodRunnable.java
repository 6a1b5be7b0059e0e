/*
 * Runnable that speaks the generic did-not-understand prompt through the missed-call activity. It
 * passes a one-item list with the compose-confirmation prompt type.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.Arrays;

class NotUnderstoodRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    NotUnderstoodRunnable(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        String notUnderstood = activity.getString(R.string.prompt_did_not_understand_generic);
        activity.speakPrompt(Arrays.asList(new String[] {
            notUnderstood
        }), PromptType.EOS_CONFIRM_TTM_SMS_COMPOSE);
    }
}
