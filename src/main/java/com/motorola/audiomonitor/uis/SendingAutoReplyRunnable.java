/*
 * Runnable that shows the sending-auto-reply string, parsed as HTML, in the missed-call activity's
 * secondary text view on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class SendingAutoReplyRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    SendingAutoReplyRunnable(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(Html.fromHtml(activity.getResources().getString(R.string.ui_sending_autoreply)));
    }
}
