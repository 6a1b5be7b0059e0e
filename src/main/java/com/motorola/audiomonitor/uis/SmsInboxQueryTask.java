/*
 * Reads every inbox message from the activity's sender number dated at or after its initial
 * message time. It joins their bodies into one string and marks each of those messages as read in
 * the provider. doInBackground does the query and the updates. onPostExecute then hands the joined
 * text to onSmsQueryComplete on the UI thread.
 */
package com.motorola.audiomonitor.uis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMIncomingSMSActivity

class SmsInboxQueryTask extends AsyncTask
{

    final TTMIncomingSMSActivity activity;
    private Cursor cursor;
    private final Context context;
    private Uri inboxUri;
    private String bodies;
    private final String projection[] = {
        "_id", "address", "date", "body"
    };

    SmsInboxQueryTask(TTMIncomingSMSActivity activity, Context context)
    {
        this.activity = activity;
        inboxUri = Uri.parse("content://sms/inbox");
        bodies = "";
        this.context = context;
    }

    protected Object doInBackground(Object params[])
    {
        return querySmsInbox((String[])params);
    }

    protected Void querySmsInbox(String params[])
    {
        if(EulaManager.enabled)
            Log.d(TTMIncomingSMSActivity.TAG, "Started to do the SMS query in the background");
        String sinceTime = (new StringBuilder()).append(activity.initialMessageTime).append("").toString();
        // No sort order is given, so rows come in whatever order the provider returns. The last
        // null is the cancellation-signal argument of this query overload.
        cursor = context.getContentResolver().query(inboxUri, projection, "address=? AND date>=?", new String[] {
            activity.senderNumber, sinceTime
        }, null, null);
        try
        {
rows:
            do
            {
                if(cursor == null || !cursor.moveToNext())
                    break rows;
                // Each body is prepended. Rows A then B give "A " and then "B A ", so the result
                // keeps a trailing space. It stays empty when no row matches.
                bodies = (new StringBuilder()).append(cursor.getString(cursor.getColumnIndexOrThrow("body")).toString()).append(" ").append(bodies).toString();
                String messageId = cursor.getString(cursor.getColumnIndexOrThrow("_id")).toString();
                ContentValues values = new ContentValues();
                values.put("read", Boolean.valueOf(true));
                // Marks just this row as read by its _id while the cursor is still open. Rows
                // already updated stay read even if a later row throws.
                context.getContentResolver().update(inboxUri, values, (new StringBuilder()).append("_id=").append(messageId).toString(), null);
            } while(true);
        }
        finally
        {
            // Closes the cursor on every exit, including an exception from getColumnIndexOrThrow.
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    protected void onPostExecute(Object result)
    {
        onSmsQueried((Void)result);
    }

    protected void onSmsQueried(Void result)
    {
        super.onPostExecute(result);
        if(EulaManager.enabled)
            Log.d(TTMIncomingSMSActivity.TAG, "SMS task onPostExecute");
        activity.onSmsQueryComplete(bodies);
    }
}
