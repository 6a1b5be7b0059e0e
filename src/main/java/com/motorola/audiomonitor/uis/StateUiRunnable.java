package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;

class StateUiRunnable implements Runnable
{
    final int state;
    final StateChangeListener outer;

    StateUiRunnable(StateChangeListener outer, int state)
    {
        this.outer = outer;
        this.state = state;
    }

    public void run()
    {
        RecordIndicatorFragment recordindicatorfragment = outer.activity.getTalkToMeFragment();
        // Mode 0 moves on to mode 1, so the answer to "send a text?" is taken as a compose
        // answer. Modes 1 and 3 both show the cancel button and set indicator state 1. Any other
        // mode does nothing.
        switch(state)
        {
        case 0:
            outer.activity.promptState.advance();
            break;

        case 1:
            outer.activity.getCancelButton().setVisibility(View.VISIBLE);
            // The indicator fragment may be null; the cancel button is shown either way.
            if(recordindicatorfragment != null)
                recordindicatorfragment.setIndicatorState(1);
            break;

        case 3:
            if(recordindicatorfragment != null)
                recordindicatorfragment.setIndicatorState(1);
            outer.activity.getCancelButton().setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }
}
