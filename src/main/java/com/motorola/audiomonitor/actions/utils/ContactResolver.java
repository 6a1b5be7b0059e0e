/*
 * Resolves spoken-contact candidates against the Android contacts provider. findContactsByKeys
 * turns InternalContact lookup keys into NumberedContact rows: it drops rows of deleted raw
 * contacts through isRawContactDeleted, then picks each key's numbers by primary flag, requested
 * phone type or PhoneTypeMap priority. Reverse lookup by number, photo loading and phone-type
 * labels read the same provider. One lazily built PhoneTypeMap is shared under the class lock
 * until releaseRanker drops it. Two MCC arrays from resources are cached on first use and decide
 * how strictly a dialed number is checked.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactResolver {
    private static final String logTag = "AMonitor." + ContactResolver.class.getSimpleName();

    /**
     * Shared map built by the first getRanker call and discarded by releaseRanker; both methods
     * touch it only under the ContactResolver class lock.
     */
    private static PhoneTypeMap ranker;

    /**
     * Contents of R.array.mcc_noce, loaded by the first isNotInNoCeMccs call and reused for the
     * rest of the process.
     */
    private static int[] noCeMccs = null;
    /**
     * Contents of R.array.mcc_na, filled lazily by getNaMccs.
     */
    private static int[] naMccs = null;

    /**
     * Finds contact data in the phone application for all contacts with one of the keys
     *
     * @param ctx app context
     * @param keyList  list of contacts to look up
     * @return List of contact data found from the phone app
     */
    public static List findContactsByKeys(Context ctx, List keyList) {
        // Final picks: for each requested key, its primary row, its best-ranked rows or its rows
        // of the requested type.
        List<NumberedContact> numberedContactsPrimary = new ArrayList<NumberedContact>();
        // Every valid Phone row grouped by contact lookup key, so the second pass can choose per
        // key.
        Map<String, List<NumberedContact>> namedNumberedContacts = new HashMap<String, List<NumberedContact>>();
        Uri cursorUri = Phone.CONTENT_URI;

        // Builds lookup='k1' OR lookup='k2' and so on; each key is SQL-escaped, and the separator
        // stays empty before the first term.
        StringBuffer where = new StringBuffer();
        String separator = "";
        InternalContact confidence;
        for (Iterator it = keyList.iterator(); it.hasNext(); ) {
            confidence = (InternalContact) it.next();
            where.append(separator);
            where.append("lookup");
            where.append("=");
            where.append(DatabaseUtils.sqlEscapeString(String.valueOf(confidence.getKey())));
            separator = " OR ";
        }

        // Orders by most recently contacted first, then starred. Rows go into the per-key lists in
        // this order, so rows tied on priority keep it.
        StringBuffer sort = new StringBuffer();
        sort.append("last_time_contacted");
        sort.append(" ");
        sort.append("DESC");
        sort.append(",");
        sort.append("starred");
        sort.append(" ");
        sort.append("DESC");

        // Standard Phone data columns: data1 is the number, data2 the numeric phone type.
        String[] projection = new String[]{"lookup", "display_name", "data1", "data2", "is_primary", "last_time_contacted", "starred", "contact_id"};
        Cursor cursor = null;

        try {
            cursor = ctx.getContentResolver().query(cursorUri, projection, where.toString(), (String[]) null, sort.toString());
            if (cursor == null) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "cursor is null");
                }
                // A null cursor returns an empty list and skips the ranking pass entirely.
                return numberedContactsPrimary;
            } else {
                int keyPos = cursor.getColumnIndex("lookup");
                int namePos = cursor.getColumnIndex("display_name");
                int numPos = cursor.getColumnIndex("data1");
                int typePos = cursor.getColumnIndex("data2");
                int primaryPos = cursor.getColumnIndex("is_primary");
                int idx = cursor.getColumnIndex("contact_id");
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(keyPos);
                        String name = cursor.getString(namePos);
                        String number = cursor.getString(numPos);
                        int type = cursor.getInt(typePos);
                        boolean primary = cursor.getInt(primaryPos) == 1;
                        long contact_id = cursor.getLong(idx);
                        // Each row runs its own RawContacts query; rows whose contact is marked
                        // deleted are dropped before grouping.
                        if (isRawContactDeleted(ctx, contact_id)) {
                            if (EulaManager.enabled) {
                                Log.d(logTag, "Deleted Contact " + name + "(" + number + ")");
                            }
                        } else if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                            // Only rows with a non-empty key, name and number reach this point.
                            List<NumberedContact> list = namedNumberedContacts.get(key);
                            if (list == null) {
                                list = new ArrayList<NumberedContact>();
                                namedNumberedContacts.put(key, list);
                            }

                            list.add(new NumberedContact(key, 1, name, type, number, primary, 1.0F, 1.0F));
                        } else if (EulaManager.enabled) {
                            Log.w(logTag, "query returned empty value: key=" + key + " name=" + name + " number=" + number);
                        }
                    } while (cursor.moveToNext());
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // keyLoop gathers every row of every matched key, in keyList order. It is the fallback
        // result and the source for the single-contact case below.
        List<NumberedContact> keyLoop = new ArrayList();
        // uniqueKeys counts distinct matched keys; foundLabelOnly records that a typed request
        // matched at least one row.
        Set<String> uniqueKeys = new HashSet<String>();
        boolean foundLabelOnly = false;
        Iterator it = keyList.iterator();

        while (it.hasNext()) {
            confidence = (InternalContact) it.next();
            // Keys with no surviving rows are skipped. A key listed twice in keyList is processed
            // twice, so its rows are added twice.
            List<NumberedContact> opNumberedContacts = namedNumberedContacts.get(confidence.getKey());
            if (opNumberedContacts != null) {
                keyLoop.addAll(opNumberedContacts);
                Iterator iterator = opNumberedContacts.iterator();

                while (iterator.hasNext()) {
                    NumberedContact nc = (NumberedContact) iterator.next();
                    // Copies the requesting InternalContact's score onto every row found for that
                    // key.
                    nc.getContact().setScore(confidence.getScore());
                    uniqueKeys.add(confidence.getKey());
                }

                // Type -1 means no phone type was asked for. A primary row wins outright;
                // otherwise every row sharing the highest ranker priority is kept.
                if (confidence.getType() == -1) {
                    List<NumberedContact> bestRows = new ArrayList();
                    boolean found = false;
                    // max starts at 0, so a row with negative priority is never kept. Example with
                    // priorities 2, 5, 5: the first row gives {a} and max 2, the second clears and
                    // gives {b} with max 5, the third ties and gives {b, c}.
                    int max = 0;
                    Iterator candidateIterator = opNumberedContacts.iterator();

                    while (candidateIterator.hasNext()) {
                        NumberedContact cn = (NumberedContact) candidateIterator.next();
                        if (cn.isPrimary()) {
                            //if the number is primary, this is the top candidate for sure
                            found = true;
                            bestRows.clear();
                            bestRows.add(cn);
                            break;
                        }
                        // getRanker builds the shared map on first use.
                        int priority = getRanker(ctx).getPriority(cn.getType());
                        if (priority == max) {
                            bestRows.add(cn);
                        } else if (priority > max) {
                            bestRows.clear();
                            bestRows.add(cn);
                            max = priority;
                        }
                    }

                    // After a primary break, bestRows holds exactly that row. Otherwise every row
                    // tied at the top priority is added.
                    if (found && bestRows.size() == 1) {
                        numberedContactsPrimary.add(bestRows.remove(0));
                    } else {
                        numberedContactsPrimary.addAll(bestRows);
                    }
                } else {
                    // With a specific type requested, only rows of exactly that type count. A key
                    // with no such row adds nothing here.
                    Iterator typedIterator = opNumberedContacts.iterator();
                    while (typedIterator.hasNext()) {
                        NumberedContact typed = (NumberedContact) typedIterator.next();
                        if (confidence.getType() == typed.getType()) {
                            foundLabelOnly = true;
                            numberedContactsPrimary.add(typed);
                        }
                    }
                }
            }
        }

        // If nothing was picked, every row found is returned, in keyList order.
        if (numberedContactsPrimary.size() == 0) {
            if (EulaManager.enabled) {
                Log.d(logTag, "priority search is 0 so use all found contacts.");
            }
            return keyLoop;
        } else {
            // When no typed request matched and all matches share one lookup key, the picks are
            // replaced by all of that contact's numbers. Example: one key with three numbers of
            // priorities 3, 1, 1 and none primary. Ranking keeps one row, but this step returns
            // all three.
            if (!foundLabelOnly && uniqueKeys.size() == 1) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "unique lookup key is found.");
                }

                String uniqueKey = uniqueKeys.iterator().next();
                numberedContactsPrimary.clear();
                Iterator foundIterator = keyLoop.iterator();

                while (foundIterator.hasNext()) {
                    NumberedContact contact = (NumberedContact) foundIterator.next();
                    if (contact.getLookupKey().equals(uniqueKey)) {
                        numberedContactsPrimary.add(contact);
                    }
                }
            }
            return numberedContactsPrimary;
        }
    }

    /**
     * Checks only the first RawContacts row for the contact id and reports whether its deleted
     * value is 1. No row or a null cursor counts as not deleted.
     */
    private static boolean isRawContactDeleted(Context ctx, long contactId) {
        Uri contactRawUri = RawContacts.CONTENT_URI;
        String whereContact = "contact_id=?";
        String[] whereContactParams = new String[]{String.valueOf(contactId)};

        String[] projection = new String[]{"deleted"};
        Cursor cursor = null;

        boolean rtn = false;
        try {
            cursor = ctx.getContentResolver().query(contactRawUri, projection, whereContact, whereContactParams, null);
            if (cursor == null) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "cursor is null");
                }
            } else {
                int delPos = cursor.getColumnIndex("deleted");
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    rtn = cursor.getLong(delPos) == 1L;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rtn;
    }

    /**
     * Finds contact data in the phone application for a phone number
     *
     * @param ctx    app context
     * @param number number to look up
     * @return contact information from the phone app
     */
    public static NumberedContact lookupContactByNumber(Context ctx, String number) {
        NumberedContact result = null;
        // PhoneLookup's filter URI matches the URI-encoded number against stored numbers.
        Uri cursorUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{"lookup", "display_name", "type"};
        Cursor cursor = null;

        try {
            cursor = ctx.getContentResolver().query(cursorUri, projection, null, (String[]) null, null);
            if (cursor == null) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "cursor is null");
                }
            } else {
                // A missing lookup column throws IllegalArgumentException, while the other two
                // columns use plain getColumnIndex.
                int keyPos = cursor.getColumnIndexOrThrow("lookup");
                int namePos = cursor.getColumnIndex("display_name");
                int typePos = cursor.getColumnIndex("type");
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String lookupKey = cursor.getString(keyPos);
                        String name = cursor.getString(namePos);
                        int type = cursor.getInt(typePos);
                        // The first row with both a key and a name wins, and the loop stops there.
                        if (!TextUtils.isEmpty(lookupKey) && !TextUtils.isEmpty(name)) {
                            result = new NumberedContact(new InternalContact(lookupKey, name, type, 0f), name, type, number, false, 100.0F, 100.0F);
                            break;
                        } else if (EulaManager.enabled) {
                            Log.w(logTag, "query returned empty value: lookupKey=" + lookupKey + " name=" + name);
                        }
                    } while (cursor.moveToNext());
                }

                // A non-null cursor always yields a result. An unmatched number gets a placeholder
                // with an empty key, an empty name and type -1. Only a null cursor returns null.
                if (result == null) {
                    result = new NumberedContact(new InternalContact("", "", -1, 0f), "", -1, number, false, 1f, 1f);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    /**
     * Lazy singleton under the class lock. Only the Context from the call that builds the map is
     * used; later contexts are ignored until releaseRanker.
     */
    public static PhoneTypeMap getRanker(Context ctx) {
        synchronized (ContactResolver.class) {
            if (ranker == null) {
                ranker = new PhoneTypeMap(ctx);
            }
            return ranker;
        }
    }


    /**
     * Returns null for an empty key, a contact with no photo stream or a failed decode. The true
     * flag asks the provider for the high-resolution photo when one exists.
     */
    public static Bitmap loadContactPhoto(Context context, String lookupKey) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(lookupKey)) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);

            InputStream photoStream = null;
            try {
                //can be a NullPointerException in some cases?
                photoStream = Contacts.openContactPhotoInputStream(cr, uri, true);
            } catch (NullPointerException ne) {
            }

            if (photoStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                result = BitmapFactory.decodeStream(photoStream, null, options);

                // A failure while closing is ignored, because the bitmap has already been decoded.
                try {
                    photoStream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    public static String getContactTypeLabel(Context ctx, NumberedContact contact) {
        String result;
        // Type 0 is Phone.TYPE_CUSTOM, whose label is free text stored in the data row, so it is
        // read back with getDataLabel. Other types get the platform's localized label.
        if (contact.getType() != 0) {
            result = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ctx.getResources(), contact.getType(), "");
        } else {
            result = getDataLabel(ctx, contact.getLookupKey(), contact.getNumber());
            // This branch turns a missing custom label into an empty string rather than null.
            if (result == null) {
                result = "";
            }
        }

        return result;
    }

    /**
     * Returns data3, the custom label column, of the first Phone row with this lookup key, custom
     * type 0 and this exact number. Returns null when there is no such row.
     */
    public static String getDataLabel(Context ctx, String lookupKey, String number) {
        String result = null;
        Uri cursorUri = Phone.CONTENT_URI;
        StringBuilder selection = new StringBuilder();
        selection.append("lookup");
        selection.append('=');
        DatabaseUtils.appendEscapedSQLString(selection, lookupKey);
        selection.append(" AND ");
        selection.append("data2");
        selection.append('=');
        selection.append(0);
        selection.append(" AND ");
        selection.append("data1");
        selection.append('=');
        DatabaseUtils.appendEscapedSQLString(selection, number);
        String[] projection = new String[]{"data3"};
        Cursor cursor = ctx.getContentResolver().query(cursorUri, projection, selection.toString(), (String[]) null, (String) null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Clears the shared map and drops it, so the next getRanker call builds a new one.
     */
    public static void releaseRanker() {
        synchronized (ContactResolver.class) {
            if (ranker != null) {
                ranker.clear();
                ranker = null;
            }
        }
    }

    /**
     * In an MCC listed in mcc_na, the number must pass isPlausiblePhoneNumber. Elsewhere, any
     * number of five or more characters is allowed, so a four-digit number is rejected.
     */
    public static boolean isNumberAllowed(Context ctx, String number, String[] accessCodes) {
        boolean result = false;
        int[] naMccs = getNaMccs(ctx);
        if (isCurrentMccIn(ctx, naMccs)) {
            result = isPlausiblePhoneNumber(number, accessCodes);
        } else if (number.length() >= 5) {
            result = true;
        }

        return result;
    }

    // true unless the current MCC is in the mcc_noce list
    public static boolean isNotInNoCeMccs(Context ctx) {
        // Loaded once; later calls reuse the cached array.
        if (noCeMccs == null) {
            noCeMccs = ctx.getResources().getIntArray(R.array.mcc_noce);
        }

        boolean result = !isCurrentMccIn(ctx, noCeMccs);
        return result;
    }

    private static int[] getNaMccs(Context ctx) {
        if (naMccs == null) {
            naMccs = ctx.getResources().getIntArray(R.array.mcc_na);
        }

        return naMccs;
    }

    private static boolean isCurrentMccIn(Context ctx, int[] mccs) {
        boolean result = false;
        // Reads the MCC from the current resource Configuration, which reports 0 when none is set.
        int currentMcc = ctx.getResources().getConfiguration().mcc;
        int[] values = mccs;
        int count = mccs.length;

        for (int index = 0; index < count; ++index) {
            int mcc = values[index];
            if (mcc == currentMcc) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Accepts 7 or 10 characters that start with neither 0 nor 1, or 11 characters that start with
     * 1. Everything else, including three characters, is rejected. Example: 5551234 and
     * 15551234567 pass, while 0551234 fails.
     */
    private static boolean isPlausiblePhoneNumber(String number, String[] accessCodes) {
        boolean result = false;
        if (number.length() == 3) {
            result = false;
        } else if ((number.length() == 7 || number.length() == 10) && !number.startsWith("0") && !number.startsWith("1")) {
            result = true;
        } else if (number.length() == 11 && number.startsWith("1")) {
            result = true;
        }

        return result;
    }
}
