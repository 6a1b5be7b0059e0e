/*
 * Runnable that hides the incoming-SMS activity's cancel button and removes it from the layout. It
 * must run on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class HideViewRunnable2 implements Runnable
{
    final TTMIncomingSMSActivity activity;

    HideViewRunnable2(TTMIncomingSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getCancelButton().setVisibility(View.GONE);
    }
}
