package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.TonePlayer;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMMissedCallSMSActivity

class StateChangeListener
    implements ProgressCallback
{

    final TTMMissedCallSMSActivity activity;

    StateChangeListener(TTMMissedCallSMSActivity activity)
    {
        this.activity = activity;
    }

    public void onProgress(int total, int current)
    {
        // The mode is read once and passed to the UI runnable, so the tone check and the UI update
        // use the same value.
        int mode = activity.promptState.getIndex();
        // The tone plays only when progress is complete (total equals current) and the mode is
        // neither 2 nor 4.
        if(total == current && 2 != mode && 4 != mode)
            TonePlayer.getInstance().play(R.string.tone_prompt);
        activity.runOnUiThread(new StateUiRunnable(this, mode));
    }
}
