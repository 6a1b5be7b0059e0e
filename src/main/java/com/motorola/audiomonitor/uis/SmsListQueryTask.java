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

    SmsListQueryTask(TTMIncomingSMSActivity activity2, Context context2)
    {
        activity = activity2;
        inboxUri = Uri.parse("content://sms/inbox");
        bodyColumn = "body";
        addressColumn = "address";
        dateColumn = "date";
        dateSelection = "date>=? AND date <=?";
        dateOrder = "date ASC";
        messages = new ArrayList();
        context = context2;
    }

    protected Object doInBackground(Object aobj[])
    {
        return queryMessages((String[])aobj);
    }

    protected Void queryMessages(String as[])
    {
        if(EulaManager.enabled)
            Log.d(TTMIncomingSMSActivity.TAG, "Started to do the SMS query in the background");
        // The window runs from startTime to the current time, inclusive at both ends, oldest
        // first.
        String s = (new StringBuilder()).append(activity.startTime).append("").toString();
        String s1 = (new StringBuilder()).append(System.currentTimeMillis()).append("").toString();
        cursor = context.getContentResolver().query(inboxUri, projection, "date>=? AND date <=?", new String[] {
            s, s1
        }, "date ASC");
        try
        {
label0:
            do
            {
                if(cursor == null || !cursor.moveToNext())
                    break label0;
                SmsFlowData smsflowdata = new SmsFlowData();
                smsflowdata.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")).toString());
                smsflowdata.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("body")).toString());
                smsflowdata.setInitialMessageTime(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                // Rows come oldest first, so only the earliest kept message for each address
                // stays. Later ones from that address are dropped.
                boolean flag = false;
                for(int i = 0; i < messages.size(); i++)
                    if(((SmsFlowData)messages.get(i)).getAddress().equals(smsflowdata.getAddress()))
                        flag = true;

                // Other senders are always kept. A message from senderNumber is kept only at or
                // after lastEventTime; an older one is skipped, and a later one from that sender
                // can still be taken.
                if(!flag)
                    if(!activity.senderNumber.equals(smsflowdata.getAddress()))
                        messages.add(smsflowdata);
                    else
                    if(smsflowdata.getInitialMessageTime() >= activity.lastEventTime)
                        messages.add(smsflowdata);
            } while(true);
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    protected void onPostExecute(Object obj)
    {
        deliverMessages((Void)obj);
    }

    protected void deliverMessages(Void void1)
    {
        super.onPostExecute(void1);
        if(EulaManager.enabled)
            Log.d(TTMIncomingSMSActivity.TAG, "SMS task onPostExecute");
        // Runs on the UI thread. The list can be empty.
        activity.restartFlowForNewSms(messages);
    }
}
