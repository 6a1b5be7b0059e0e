/*
 * Runnable that hides the missed-call activity's cancel button and removes it from the layout. It
 * must run on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class HideViewRunnable22 implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    HideViewRunnable22(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getCancelButton().setVisibility(View.GONE);
    }
}
