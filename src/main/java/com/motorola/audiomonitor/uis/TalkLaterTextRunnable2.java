/*
 * Runnable that puts the talk-later string, parsed as HTML, into the missed-call activity's
 * secondary text view. It changes a view, so it must run on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMMissedCallSMSActivity

class TalkLaterTextRunnable2
    implements Runnable
{

    final TTMMissedCallSMSActivity activity;

    TalkLaterTextRunnable2(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText(Html.fromHtml(activity.getResources().getString(R.string.ui_talk_later)));
    }
}
