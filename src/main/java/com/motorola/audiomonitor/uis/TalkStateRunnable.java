/*
 * Runnable for the incoming-SMS activity. If an indicator fragment was given, it hides the
 * talk-to-me fragment when the conversation flow is at index 5, and otherwise sets the indicator
 * to state 3. With a null fragment it does nothing.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;

class TalkStateRunnable implements Runnable
{
    final RecordIndicatorFragment callback;
    final TTMIncomingSMSActivity activity;

    TalkStateRunnable(TTMIncomingSMSActivity activity, RecordIndicatorFragment callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    public void run()
    {
        if(callback != null)
        {
            if(activity.conversationFlow.getIndex() == 5)
                activity.hideTalkToMeFragment();
            else
                callback.setIndicatorState(3);
        }
    }
}
