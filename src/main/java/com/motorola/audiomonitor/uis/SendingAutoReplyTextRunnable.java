/*
 * Runnable with the same effect as SendingAutoReplyRunnable. It puts the HTML-parsed
 * sending-auto-reply string into the missed-call activity's secondary text view, so it must run on
 * the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMMissedCallSMSActivity

class SendingAutoReplyTextRunnable
    implements Runnable
{

    final TTMMissedCallSMSActivity activity;

    SendingAutoReplyTextRunnable(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(Html.fromHtml(activity.getResources().getString(R.string.ui_sending_autoreply)));
    }
}
