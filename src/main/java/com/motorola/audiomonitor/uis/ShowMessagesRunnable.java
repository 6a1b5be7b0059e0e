package com.motorola.audiomonitor.uis;

import java.util.ArrayList;

class ShowMessagesRunnable implements Runnable
{
    final TTMMissedCallSMSActivity activity;
    final ArrayList list;

    ShowMessagesRunnable(TTMMissedCallSMSActivity activity2, ArrayList arraylist)
    {
        activity = activity2;
        // Keeps the list reference until run, so changes made to the list before then are seen.
        list = arraylist;
    }

    public void run()
    {
        activity.handleSpokenText(list);
    }
}
