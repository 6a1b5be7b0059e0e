/*
 * Runnable that makes the cancel button visible on the activity reached through the outer
 * callback, then sets the given record indicator to state 1. It changes views, so it belongs on
 * the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;

class PanelShowRunnable implements Runnable
{
    final SmsStateToneCallback outer;
    final RecordIndicatorFragment callback;

    PanelShowRunnable(SmsStateToneCallback outer, RecordIndicatorFragment callback)
    {
        this.outer = outer;
        this.callback = callback;
    }

    public void run()
    {
        outer.activity.getCancelButton().setVisibility(View.VISIBLE);
        callback.setIndicatorState(1);
    }
}
