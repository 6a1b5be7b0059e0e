/*
 * Runnable that speaks the generic recognizer error prompt through the missed-call activity. It
 * passes a one-item list with the SMS error prompt type.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;

import java.util.Arrays;

class RecognizerErrorRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    RecognizerErrorRunnable(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        String recoError = activity.getString(R.string.prompt_recognizer_generic_error);
        activity.speakPrompt(Arrays.asList(new String[] {
            recoError
        }), PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
    }
}
