/*
 * Reads the device owner's profile name from the contacts provider and returns its parts in a map
 * keyed by raw column names. getNameParts walks the profile rows. For each row it copies the
 * display name and the structured-name fields of that row's name data into a shared cache, and it
 * stops at the first row that yields a given name. The cache is cleared at the start of each call
 * and the caller receives a copy, so a later call never alters a map already returned.
 */
package com.motorola.audiomonitor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ContactNameProvider {
    private static final String TAG = ("AMonitor." + ContactNameProvider.class.getSimpleName());
    private final Context context;
    /**
     * Scratch map filled during a lookup; each access synchronizes on the map itself.
     */
    private final Map<String, String> nameCache;

    public ContactNameProvider(Context context) {
        this.context = context;
        this.nameCache = new HashMap();
    }

    /**
     * Returns an empty map for a null context. Otherwise the map may hold "display_name" and any
     * of "data2" through "data6" that were non-null, and it is empty when no profile row exists.
     */
    public Map<String, String> getNameParts() {
        Map<String, String> nameData = new HashMap();
        if (this.context == null) {
            if (EulaManager.enabled) {
                Log.d(TAG, "Null context when trying to get user's name");
            }
            return nameData;
        }
        synchronized (this.nameCache) {
            // Clearing first drops names from an earlier call, so a field later removed from the
            // profile does not linger in the result.
            this.nameCache.clear();
        }
        // Only the row id and display name are fetched; the id is needed to build the per-contact
        // data URI below.
        Cursor contactCursor = this.context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, new String[]{"_id", "display_name"}, null, null, null);
        if (contactCursor != null) {
            try {
                if (contactCursor.moveToFirst()) {
                    // Later rows overwrite keys set by earlier ones, so with two rows the last
                    // display name seen wins unless the loop breaks first.
                    while (!contactCursor.isAfterLast()) {
                        long contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
                        String exportContactName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                        if (exportContactName != null) {
                            if (EulaManager.enabled) {
                                Log.d(TAG, "Storing display name: " + exportContactName);
                            }
                            synchronized (this.nameCache) {
                                this.nameCache.put("display_name", exportContactName);
                            }
                        }
                        // Queries the contact's data sub-directory, filtered to the
                        // structured-name MIME type; only its first row is read.
                        Cursor nameCursor = this.context.getContentResolver().query(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "data"), null, "mimetype=?", new String[]{"vnd.android.cursor.item/name"}, null);
                        if (nameCursor != null) {
                            try {
                                if (nameCursor.moveToFirst()) {
                                    String prefix = nameCursor.getString(nameCursor.getColumnIndex("data4"));
                                    String givenName = nameCursor.getString(nameCursor.getColumnIndex("data2"));
                                    String middleName = nameCursor.getString(nameCursor.getColumnIndex("data5"));
                                    String familyName = nameCursor.getString(nameCursor.getColumnIndex("data3"));
                                    String suffix = nameCursor.getString(nameCursor.getColumnIndex("data6"));
                                    // Each field is stored only when non-null, so a missing field
                                    // leaves no entry rather than a null value.
                                    synchronized (this.nameCache) {
                                        if (prefix != null) {
                                            if (EulaManager.enabled) {
                                                Log.d(TAG, "Storing prefix: " + prefix);
                                            }
                                            this.nameCache.put("data4", prefix);
                                        }
                                        if (givenName != null) {
                                            if (EulaManager.enabled) {
                                                Log.d(TAG, "Storing given name: " + givenName);
                                            }
                                            this.nameCache.put("data2", givenName);
                                        }
                                        if (middleName != null) {
                                            if (EulaManager.enabled) {
                                                Log.d(TAG, "Storing middle name: " + middleName);
                                            }
                                            this.nameCache.put("data5", middleName);
                                        }
                                        if (familyName != null) {
                                            if (EulaManager.enabled) {
                                                Log.d(TAG, "Storing family name: " + familyName);
                                            }
                                            this.nameCache.put("data3", familyName);
                                        }
                                        if (suffix != null) {
                                            if (EulaManager.enabled) {
                                                Log.d(TAG, "Storing suffix: " + suffix);
                                            }
                                            this.nameCache.put("data6", suffix);
                                        }
                                    }
                                    // A given name was found, stop scanning profiles
                                    if (givenName != null) {
                                        // The break leaves the profile loop, and the finally
                                        // blocks still close both cursors.
                                        break;
                                    }
                                }
                            } finally {
                                nameCursor.close();
                            }
                        }
                        // Advances the outer cursor; passing the last row ends the loop through
                        // isAfterLast.
                        contactCursor.moveToNext();
                    }

                }
            } finally {
                contactCursor.close();
            }
        }
        // A fresh copy is returned so callers can keep or change it while the cache is reused by
        // the next call.
        nameData = new HashMap(this.nameCache);
        return nameData;
    }
}
