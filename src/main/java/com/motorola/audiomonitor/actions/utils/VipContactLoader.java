/*
 * Matches spoken contacts against a VIP list and a likely-number table, both read from content
 * provider tables. getVipContacts reads VIP lookup keys ordered by score and copies each matching
 * score onto the caller's InternalContact. It then asks retrieveLikelyNumber for that contact's
 * best number and sorts the result by confidence. Every VIP that gets a number is recorded with
 * MetricsUploader, but only high-confidence matches are returned, plus medium ones when at least
 * one high match exists. sendSubscribeIntent broadcasts a subscribe or cancel request for the VIP
 * publisher.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads contact data among a list of contacts.
 */
public class VipContactLoader {
    private static final String logTag = "AMonitor." + VipContactLoader.class.getSimpleName();


    /**
     * Returns a raw List of NumberedContact. It is empty when the provider returns no cursor,
     * raises a SecurityException or has no matching VIP.
     */
    public static List getVipContacts(Context context, List contacts) {
        List keyedContacts = new ArrayList();
        List likelyContacts = new ArrayList();
        List likelyContactsMedium = new ArrayList();
        List vips = new ArrayList();

        Uri cursorUri = Uri.parse("content://com.motorola.context.provider/context_list_vip");
        Cursor cursor = null;

        try {
            // Reads only type 1 rows; retrieveLikelyNumber filters the number table on the same
            // type value.
            String where = "type=" + 1;
            cursor = context.getContentResolver().query(cursorUri, null, where, null, "score DESC");
            if (cursor == null) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "cursor is null");
                }
            } else {
                if (EulaManager.enabled) {
                    Log.d(logTag, "getVIPList where(" + where + ")");
                }

                // A missing lookup_key or score column throws IllegalArgumentException, which the
                // SecurityException handler below does not catch.
                int keyIndex = cursor.getColumnIndexOrThrow("lookup_key");
                int scoreIndex = cursor.getColumnIndexOrThrow("score");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        //get vip list then check in our phone
                        String key = cursor.getString(keyIndex);
                        float confidence = 0f;
                        confidence = cursor.getFloat(scoreIndex);

                        // Each VIP key is compared with every caller contact. A contact whose key
                        // appears in several VIP rows is added once per row and ends with the last
                        // row's score, which is the lowest because of the score DESC order.
                        Iterator contactIterator = contacts.iterator();

                        while (contactIterator.hasNext()) {
                            InternalContact contact = (InternalContact) contactIterator.next();
                            if (key.equals(contact.getKey())) {
                                contact.setScore(confidence);
                                keyedContacts.add(contact);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }

        } catch (SecurityException sex) {
            // Anything matched before the exception is kept, and the number lookups below still
            // run.
            Log.e(logTag, "context engine exception: " + sex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Iterator iter = keyedContacts.iterator();
        while (iter.hasNext()) {
            InternalContact phoneContact = (InternalContact) iter.next();
            // Passes the contact's own type; a negative type removes the address_type filter.
            NumberedContact vipContact = retrieveLikelyNumber(context, phoneContact, phoneContact.getType());
            if (vipContact != null) {
                vips.add(vipContact);
                // A contact that counts as high confidence is never tested for medium.
                if (isHighConfidence(vipContact)) {
                    likelyContacts.add(vipContact);
                } else if (isMediumConfidence(vipContact)) {
                    likelyContactsMedium.add(vipContact);
                }
            }
        }

        // Medium matches are returned only alongside at least one high match. Example: a 70/80
        // contact and a medium one both come back, but the medium one alone gives an empty list.
        if (likelyContacts.size() > 0 && likelyContactsMedium.size() > 0) {
            likelyContacts.addAll(likelyContactsMedium);
        }

        if (vips.size() > 0) {
            if (EulaManager.enabled) {
                iter = vips.iterator();
                while (iter.hasNext()) {
                    NumberedContact contact = (NumberedContact) iter.next();
                    Log.d(logTag, "vip=" + contact + " : " + contact.getScore() + " " + contact.getWeight() + " " + contact.getThreshold());
                }
            }

            // Every VIP that got a number is recorded, whatever its confidence bucket.
            MetricsUploader.getInstance().recordContactsVip(vips);
        }

        return likelyContacts;
    }

    /**
     * Returns the first row in sort order with a non-empty address, or null when the contact is
     * null, there are no rows or the provider fails.
     */
    private static NumberedContact retrieveLikelyNumber(Context context, InternalContact contact, int addressType) {
        NumberedContact resultcontact = null;
        if (contact == null) {
            return resultcontact;
        }

        Uri cursorUri = Uri.parse("content://com.motorola.context.provider/context_likely_number");
        Cursor cursor = null;

        StringBuffer where = new StringBuffer();
        where.append("type=" + 1);

        where.append(" AND ");
        where.append("name=?");

        // A negative addressType, such as -1, leaves out the address_type condition.
        if (addressType >= 0) {
            where.append(" AND ");
            where.append("address_type=" + addressType);
        }

        // The sort reads "probability,confidence DESC", so probability uses SQL's default
        // ascending order and only confidence is descending.
        StringBuffer sort = new StringBuffer();
        sort.append("probability");
        sort.append(",");
        sort.append("confidence");
        sort.append(" ");
        sort.append("DESC");
        // The contact's label is bound to name=? as a parameter and is not spliced into the SQL
        // text.
        String[] whereParams = new String[]{contact.getLabel().isEmpty() ? "" : contact.getLabel()};

        try {
            cursor = context.getContentResolver().query(cursorUri, (String[]) null, where.toString(), whereParams, sort.toString());
            if (cursor == null) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "cursor is null");
                }
            } else {
                if (EulaManager.enabled) {
                    Log.d(logTag, "retrieveNumber where(" + where + ") sort(" + sort + ")");
                }

                int numberIndex = cursor.getColumnIndexOrThrow("address");
                int typeIndex = cursor.getColumnIndexOrThrow("address_type");
                int probIndex = cursor.getColumnIndexOrThrow("probability");
                int confidenceIndex = cursor.getColumnIndexOrThrow("confidence");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String number = cursor.getString(numberIndex);
                        if (TextUtils.isEmpty(number)) {
                            if (EulaManager.enabled) {
                                Log.w(logTag, "returned empty number by context engine");
                            }
                        } else {
                            int type = cursor.getInt(typeIndex);
                            float prob = 1.0F;
                            float confidence = 100f;
                            prob = cursor.getFloat(probIndex);
                            confidence = cursor.getFloat(confidenceIndex);

                            // Stops at the first usable row, so later rows in sort order are never
                            // examined.
                            resultcontact = new NumberedContact(contact, contact.getLabel(), type, number, false, prob, confidence);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

        } catch (SecurityException sex) {
            Log.e(logTag, "context engine exception: " + sex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultcontact;
    }


    /**
     * Both values must be strictly above 60; a value of exactly 60 fails.
     */
    public static boolean isHighConfidence(NumberedContact contact) {
        boolean result = contact.getWeight() > 60.0F && contact.getThreshold() > 60.0F;
        return result;
    }

    /**
     * The score of 25 is inclusive, while weight and threshold only need to be strictly positive.
     */
    private static boolean isMediumConfidence(NumberedContact contact) {
        boolean result = contact.getScore() >= 25.0F && contact.getWeight() > 0.0F && contact.getThreshold() > 0.0F;
        return result;
    }


    /**
     * Sends the request through the application context, with this app's package name as the
     * consumer package extra.
     */
    public static void sendSubscribeIntent(Context context, boolean subscribed) {
        if (EulaManager.enabled) {
            Log.d(logTag, "sendSubscribeIntent: " + context.getPackageName() + (subscribed ? " subscribe" : " subscribe_cancel"));
        }

        Intent intent = new Intent("com.motorola.context.engine.REQUEST");
        intent.putExtra("com.motorola.context.engine.intent.extra.EVENT", subscribed ? "subscribe" : "subscribe_cancel");
        intent.putExtra("com.motorola.context.engine.intent.extra.REQUEST_ID", "123" + "com.motorola.context.engine.test");
        intent.putExtra("com.motorola.context.engine.intent.extra.PUBLISHER_KEY", "com.motorola.context.publisher.vip");
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER", "com.motorola.context.TEST_RESPONSE");
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER_PACKAGE", context.getPackageName());
        context.getApplicationContext().sendBroadcast(intent);
    }
}
