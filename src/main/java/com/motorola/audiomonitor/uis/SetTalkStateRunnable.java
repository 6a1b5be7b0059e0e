/*
 * Runnable that sets the incoming-SMS activity's talk-to-me indicator fragment to state 2, on the
 * UI thread.
 */
package com.motorola.audiomonitor.uis;

class SetTalkStateRunnable implements Runnable
{
    final TTMIncomingSMSActivity activity;

    SetTalkStateRunnable(TTMIncomingSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getTalkToMeFragment().setIndicatorState(2);
    }
}
