/*
 * Looks up a contact's name in the background. doInBackground reads the contact's structured-name
 * data row through the content resolver and stores one column of it in userName. onPostExecute
 * then passes that string to the activity's setRecognizedText on the UI thread, unless the task
 * was cancelled. The String params given to execute are not used.
 */
package com.motorola.audiomonitor.uis;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

// Referenced classes of package com.motorola.audiomonitor.uis:
//            TTMIncomingSMSActivity

class ContactNameTask extends AsyncTask
{

    final TTMIncomingSMSActivity activity;
    private final Context context;
    private long contactId;
    private String userName;

    ContactNameTask(TTMIncomingSMSActivity activity, Context context, long contactId)
    {
        this.activity = activity;
        userName = "";
        // The -1 set here is replaced two lines below by the constructor argument.
        this.contactId = -1L;
        this.context = context;
        this.contactId = contactId;
    }

    protected Object doInBackground(Object params[])
    {
        return queryContactName((String[])params);
    }

    protected Void queryContactName(String params[])
    {
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "data");
        Cursor cursor = context.getContentResolver().query(uri, null, "mimetype=?", new String[] {
            "vnd.android.cursor.item/name"
        }, null);
        if(cursor != null)
            try
            {
                if(cursor.moveToFirst())
                {
                    // Only the first matching row is read. In a structured-name row, data2 holds
                    // the given name. With no matching row, userName stays empty.
                    userName = cursor.getString(cursor.getColumnIndex("data2"));
                    if(EulaManager.enabled)
                        Log.d(TTMIncomingSMSActivity.TAG, "A friendly user name has been found!");
                }
            }
            catch(Throwable throwable)
            {
                if(cursor != null)
                    cursor.close();
                throw throwable;
            }
        if(cursor != null)
            cursor.close();
        return null;
    }

    protected void onPostExecute(Object result)
    {
        onNameLoaded((Void)result);
    }

    protected void onNameLoaded(Void result)
    {
        super.onPostExecute(result);
        // A cancelled task leaves the activity alone. Otherwise an empty string is passed when no
        // name was found.
        if(!isCancelled())
            activity.setRecognizedText(userName);
    }
}
