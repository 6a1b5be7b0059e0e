/*
 * Runnable that sets up the yes-or-no confirmation screen. The prompt and the in-response-to line,
 * built from the contact name, are parsed as HTML. The message view shows the spoken text. Both
 * views are faded with an argument of 100, and then the activity is told a prompt is requested.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class SayYesOrNoPromptRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    SayYesOrNoPromptRunnable(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(Html.fromHtml(activity.getResources().getString(R.string.prompt_sms_say_yes_or_no)));
        activity.getMessageTextView().setText(activity.spokenText);
        activity.getNameView().setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.prompt_sms_in_response_to), new Object[] {
            activity.getContactName()
        })));
        activity.fadeOut(activity.getMessageTextView(), 100L);
        activity.fadeOut(activity.getNameView(), 100L);
        activity.onPromptRequested();
    }
}
