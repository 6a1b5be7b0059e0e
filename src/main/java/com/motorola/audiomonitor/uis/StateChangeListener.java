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

    StateChangeListener(TTMMissedCallSMSActivity activity2)
    {
        activity = activity2;
    }

    public void onProgress(int i, int j)
    {
        // The mode is read once and passed to the UI runnable, so the tone check and the UI update
        // use the same value.
        int k = activity.promptController3.getIndex();
        // The tone plays only when progress is complete (i equals j) and the mode is neither 2 nor
        // 4.
        if(i == j && 2 != k && 4 != k)
            TonePlayer.getInstance().play(R.string.tone_prompt);
        activity.runOnUiThread(new StateUiRunnable(this, k));
    }
}
