/*
 * Runnable that sets the missed-call activity's talk-to-me indicator fragment to state 2, on the
 * UI thread.
 */
package com.motorola.audiomonitor.uis;

class SetTalkStateRunnable2 implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    SetTalkStateRunnable2(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getTalkToMeFragment().setIndicatorState(2);
    }
}
