/*
 * Collects the inbox text messages that arrived between the activity's last prompt time and now,
 * keeping one message per sender. doInBackground queries the SMS inbox provider and fills
 * messages. onPostExecute then calls relaySmsDuringFlow on the UI thread with that list, even when
 * the list is empty.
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

public class MissedCallSmsQueryTask extends AsyncTask
{

    final TTMMissedCallSMSActivity activity;
    private final String bodyColumn;
    private final String contentUrlString;
    private final String dateColumn;
    private final String dateOrder;
    private final String dateSelection;
    private final String projection[] = {
        "_id", "address", "date", "body"
    };
    /**
     * Filled on the background thread and handed as-is to the activity. An AsyncTask instance
     * executes only once, so each list serves a single query.
     */
    private ArrayList messages;
    private Context context;
    private Cursor cursor;
    private final Uri inboxUri;
    private final String addressColumn;

    MissedCallSmsQueryTask(TTMMissedCallSMSActivity activity, Context context)
    {
        this.activity = activity;
        contentUrlString = "content://sms/inbox";
        inboxUri = Uri.parse("content://sms/inbox");
        bodyColumn = "body";
        addressColumn = "address";
        dateColumn = "date";
        dateSelection = "date>? AND date <?";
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
            Log.d(TTMMissedCallSMSActivity.logTag, "Started to do the SMS query in the background");
        // Both bounds are passed as decimal strings because selection arguments are strings. The
        // window is exclusive at both ends, so a message stamped exactly at lastPromptTime is
        // skipped.
        String fromTime = (new StringBuilder()).append(activity.lastPromptTime).append("").toString();
        String toTime = (new StringBuilder()).append(System.currentTimeMillis()).append("").toString();
        // Sorted oldest first, so for each sender the message kept is the earliest one in the
        // window.
        cursor = context.getContentResolver().query(inboxUri, projection, "date>? AND date <?", new String[] {
            fromTime, toTime
        }, "date ASC");
        if(cursor != null)
            try
            {
                while(cursor.moveToNext()) 
                {
                    SmsFlowData message = new SmsFlowData();
                    message.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")).toString());
                    message.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("body")).toString());
                    message.setInitialMessageTime(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                    // A linear scan over the messages already kept. For example, rows from A, B, A
                    // keep the first A and the B, giving two entries.
                    boolean seen = false;
                    for(int i = 0; i < messages.size(); i++)
                        if(((SmsFlowData)messages.get(i)).getAddress().equals(message.getAddress()))
                            seen = true;

                    if(!seen)
                        messages.add(message);
                }
            }
            finally
            {
                // Runs whether the loop ends normally or throws, for example when
                // getColumnIndexOrThrow finds a column missing.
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
        activity.relaySmsDuringFlow(messages);
    }
}
