/*
 * Runnable that moves the missed-call screen to the reply step. It shows the say-your-response
 * prompt, clears the message text, and fills the name view with the HTML-parsed in-response-to
 * string built from getMissedCallPrompt. It then fades both views, makes the name view visible,
 * and finally calls onPromptRequested.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;
import android.view.View;

import com.motorola.audiomonitor.R;

class ShowResponsePromptRunnable2 implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    ShowResponsePromptRunnable2(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(activity.getResources().getString(R.string.prompt_say_your_response));
        activity.getMessageTextView().setText("");
        activity.getNameView().setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.prompt_sms_in_response_to), new Object[] {
            activity.getMissedCallPrompt()
        })));
        activity.fadeOut(activity.getMessageTextView(), 100L);
        activity.fadeOut(activity.getNameView(), 100L);
        activity.getNameView().setVisibility(View.VISIBLE);
        activity.onPromptRequested();
    }
}
