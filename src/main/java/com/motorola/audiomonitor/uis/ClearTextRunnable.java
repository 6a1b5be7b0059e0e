/*
 * Runnable that empties the incoming-SMS activity's secondary text view. It changes a view, so it
 * has to run on the UI thread.
 */
package com.motorola.audiomonitor.uis;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMIncomingSMSActivity

class ClearTextRunnable
    implements Runnable
{

    final TTMIncomingSMSActivity activity;

    ClearTextRunnable(TTMIncomingSMSActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.getSecondaryTextView().setText("");
    }
}
