/*
 * Looks up the SMS sender's number in the contacts phone-lookup provider on a background thread.
 * It then passes the message and any matched contact id, name and photo id to
 * SMSMediatorService.startSmsFlow on the main thread. If no contact matches, the field defaults
 * are passed instead: id -1, an empty name and photo id -1.
 */
package com.motorola.audiomonitor.talktome;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Task to do a contact lookup, since the contacts database query
 * can take some time to complete.
 */
class ContactLookupTask extends AsyncTask<String, Void, Void> {
    private final String[] PROJECTION = {
            PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID
    };

    private final Context context;
    private long contactPhotoId = -1;
    private String contactName = "";
    private long contactId = -1;
    private String message = "";
    private String sender = "";
    private long initialMessageTime = -1;

    ContactLookupTask(Context context, String message, String sender, long initialMessageTime) {
        this.context = context;
        this.message = message;
        this.sender = sender;
        this.initialMessageTime = initialMessageTime;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The sender is URI-encoded before being appended, so characters such as '+' or '#' in a
        // number stay in the lookup path.
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
                .encode(sender));
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(lookupUri, PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indices 0 to 2 follow PROJECTION order, and only the first matching row
                // is read.
                contactId = cursor.getLong(0);
                contactName = cursor.getString(1);
                contactPhotoId = cursor.getLong(2);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // A cancelled task starts no flow at all.
        if (!isCancelled()) {
            // allowRetry is true here, so a busy TTM UI gets one delayed retry through
            // DelayedRetry.
            SMSMediatorService.startSmsFlow(context, message, sender, initialMessageTime,
                    contactId, contactName, contactPhotoId, true);
        }
    }
}
