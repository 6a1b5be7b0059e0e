/*
 * Runnable that fetches the missed-call activity's indicator fragment when it runs. If the
 * fragment exists, it is hidden when the prompt state index is 4, and otherwise set to state 3.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;

class TalkStateRunnable2 implements Runnable
{
    final TTMMissedCallSMSActivity activity;

    TalkStateRunnable2(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        RecordIndicatorFragment indicatorFragment = activity.getTalkToMeFragment();
        if(indicatorFragment != null)
            if(activity.promptState.getIndex() == 4)
                activity.hideTalkToMeFragment();
            else
                indicatorFragment.setIndicatorState(3);
    }
}
