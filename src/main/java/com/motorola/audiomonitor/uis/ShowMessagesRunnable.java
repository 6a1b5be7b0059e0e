/*
 * Runnable that holds a list captured at construction and passes it unchanged to the missed-call
 * activity's handleSpokenText when run.
 */
package com.motorola.audiomonitor.uis;

import java.util.ArrayList;

class ShowMessagesRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;
    final ArrayList list;

    ShowMessagesRunnable(TTMMissedCallSMSActivity activity, ArrayList list)
    {
        this.activity = activity;
        this.list = list;
    }

    public void run()
    {
        activity.handleSpokenText(list);
    }
}
