/*
 * Runnable that puts the HTML-parsed talk-later string into the missed-call activity's secondary
 * text view, on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class TalkLaterPromptRunnable2 implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    TalkLaterPromptRunnable2(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(Html.fromHtml(activity.getResources().getString(R.string.ui_talk_later)));
    }
}
