/*
 * Runnable that shows the say-your-response prompt in the missed-call activity's secondary text
 * view and clears its message text view. It must run on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;

class ResponsePromptRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    ResponsePromptRunnable(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(activity.getResources().getString(R.string.prompt_say_your_response));
        activity.getMessageTextView().setText("");
    }
}
