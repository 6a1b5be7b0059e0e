/*
 * Gathers inbox messages received since the activity's start time, one per sender, and hands them
 * to restartFlowForNewSms on the UI thread. A message from the activity's current sender counts
 * only if it is no older than lastEventTime. Messages from other senders only need to fall inside
 * the time window.
 */
package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.motorola.audiomonitor.talktome.SmsFlowData;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMIncomingSMSActivity

class SmsListQueryTask extends AsyncTask
{

    final TTMIncomingSMSActivity activity;
    private final String bodyColumn;
    private final String dateColumn;
    private final String dateOrder;
    private final String dateSelection;
    private final String projection[] = {
        "_id", "address", "date", "body"
    };
    private ArrayList messages;
    private Context context;
    private Cursor cursor;
    private final Uri inboxUri;
    private final String addressColumn;

    SmsListQueryTask(TTMIncomingSMSActivity activity, Context context)
    {
        this.activity = activity;
        inboxUri = Uri.parse("content://sms/inbox");
        bodyColumn = "body";
        addressColumn = "address";
        dateColumn = "date";
        dateSelection = "date>=? AND date <=?";
        dateOrder = "date ASC";
        messages = new ArrayList();
        this.context = context;
    }

    protected Object doInBackground(Object params[])
    {
        return queryMessages((String[])params);
    }

    protected Void queryMessages(String params[])
    {
        if(EulaManager.enabled)
            Log.d(TTMIncomingSMSActivity.TAG, "Started to do the SMS query in the background");
        // Both bounds are inclusive here, unlike the exclusive window in MissedCallSmsQueryTask.
        // They are passed as decimal strings.
        String fromTime = (new StringBuilder()).append(activity.startTime).append("").toString();
        String toTime = (new StringBuilder()).append(System.currentTimeMillis()).append("").toString();
        // Oldest first, so for other senders the earliest message in the window is the one kept.
        cursor = context.getContentResolver().query(inboxUri, projection, "date>=? AND date <=?", new String[] {
            fromTime, toTime
        }, "date ASC");
        try
        {
rows:
            do
            {
                if(cursor == null || !cursor.moveToNext())
                    break rows;
                SmsFlowData message = new SmsFlowData();
                message.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")).toString());
                message.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("body")).toString());
                message.setInitialMessageTime(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                // The duplicate check compares addresses against kept messages only, not against
                // rows already skipped.
                boolean seen = false;
                for(int i = 0; i < messages.size(); i++)
                    if(((SmsFlowData)messages.get(i)).getAddress().equals(message.getAddress()))
                        seen = true;

                // With lastEventTime 1000 and current-sender rows at 900 and 1100, the 900 row is
                // dropped without being kept. The 1100 row then passes the duplicate check and is
                // added.
                if(!seen)
                    if(!activity.senderNumber.equals(message.getAddress()))
                        messages.add(message);
                    else
                    if(message.getInitialMessageTime() >= activity.lastEventTime)
                        messages.add(message);
            } while(true);
        }
        finally
        {
            // Runs on every exit, including an exception from a missing column.
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    protected void onPostExecute(Object result)
    {
        deliverMessages((Void)result);
    }

    protected void deliverMessages(Void result)
    {
        super.onPostExecute(result);
        if(EulaManager.enabled)
            Log.d(TTMIncomingSMSActivity.TAG, "SMS task onPostExecute");
        // Called even when no message qualified, in which case the list is empty.
        activity.restartFlowForNewSms(messages);
    }
}
