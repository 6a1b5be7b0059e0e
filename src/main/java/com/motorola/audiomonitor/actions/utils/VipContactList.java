/*
 * Builds a VIP contact list from a context content provider. The constructor starts a
 * HandlerThread, posts refreshTask to it at once, and registers VipContextReceiver for VIP
 * context-change broadcasts. onUpdate appends validated contacts to the list it is given. clear()
 * stops the thread and unregisters the receiver. onUpdate and clear synchronize on the handler, so
 * an update arriving after clear finds the thread dead and returns.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;

/**
 * Class for a list of VIP contacts. User can retrieve this VIP list to identify a contact name.
 */
public class VipContactList extends DataUpdater {
    final static String TAG = "AMonitor." + VipContactList.class.getSimpleName();
    private final Context context;

    private final String limitKey = "limit";
    /**
     * This is appended into the sort clause, giving "score DESC limit 100", which caps the rows
     * the provider returns.
     */
    public static String maxResults = "100";
    /**
     * 120000 ms is two minutes.
     */
    private final long refreshIntervalMs = 120000;
    private long lastUpdateTime = 0;
    private final HandlerThread handlerThread;
    private final Handler handler;
    private boolean running = false;
    final VineServiceStub refreshTask = new VineServiceStub(this);
    BroadcastReceiver receiver = new VipContextReceiver(this);

    public VipContactList(Context context, List<DataUpdater> updaters) {
        super(updaters);
        this.context = context;
        handlerThread = new HandlerThread(VipContactList.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        running = true;
        // The first refresh is queued before the receiver is registered, so one fetch is pending
        // even if no broadcast ever arrives.
        handler.post(refreshTask);

        try {
            this.context.registerReceiver(
                    receiver, new IntentFilter(
                            "com.motorola.context.CONTEXT_CHANGE",
                    "context/com.motorola.context.publisher.vip"));
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed type leaves the receiver unregistered; only broadcast-driven refreshes
            // are lost.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onUpdate(List list) {
        // Pending handler work is dropped once an update arrives, and the query runs outside the
        // lock.
        synchronized (handler) {
            if (!handlerThread.isAlive()) {
                return;
            }
            lastUpdateTime = System.currentTimeMillis();
            running = false;
            handler.removeCallbacksAndMessages(null);
        }
        queryVipContacts(list);
    }

    private boolean isValidName(String name) {
        // Names over 50 characters are rejected first. Then all characters other than ASCII
        // letters, spaces, dots and apostrophes are stripped; an empty remainder or any '#'
        // rejects the name. For example "O'Neil" passes, "José" passes as "Jos" but the original
        // name is kept, and a name with no Latin letters is rejected.
        if (name.length() > 50)
            return false;
        //remove names that contain symbols other than '. and space
        String firstName = name.replaceAll("[^a-zA-Z \\.']", "").trim();
        if (TextUtils.isEmpty(firstName) ||
                (name.contains("#")))
            return false;
        return true;
    }

    private void queryVipContacts(List list) {
        final String uriStr = "content://com.motorola.context.provider/context_list_vip";
        String limitStr = " " + limitKey + " " + maxResults;
        Uri uri = Uri.parse(uriStr);
        String orderClause = "score" + " DESC" + limitStr;
        String selection = "type=?";
        // Only rows of type "1" are requested.
        String[] selectionArgs = {"1"};
        String[] projection = new String[] {
                "lookup_key",
                "name"
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, orderClause);
            if (cursor == null) {
                if (EulaManager.enabled) {
                    Log.d(TAG, "cursor is null");
                }
                return;
            }

            // A missing lookup_key column throws, while name uses the non-throwing lookup.
            int keyColIndex = cursor.getColumnIndexOrThrow("lookup_key");
            int nameColIndex = cursor.getColumnIndex("name");
            if (cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(keyColIndex);
                        String name = cursor.getString(nameColIndex);
                        // Rows with an empty key or name are logged and skipped rather than added.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
                            //execute this block only if the check passes
                            if (isValidName(name)) {
                                InternalContact contact = new InternalContact(key, name, -1, 1.0f);
                                // A contact the list already contains, as judged by contains(), is
                                // not added twice, so repeated refreshes into the same list do not
                                // duplicate entries.
                                if (!list.contains(contact)) {
                                    list.add(contact);
                                }
                            }
                        } else {
                            if (EulaManager.enabled) {
                                Log.w(TAG, "query returned empty value: lookupKey=" + key +
                                        " name=" + name);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // The cursor is closed on every path, including when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void clear() {
        synchronized (handler) {
            // When the thread is already dead, the receiver is not unregistered a second time and
            // only the parent clear runs.
            if (handlerThread.isAlive()) {
                // unregister receiver
                if ((context != null) && (receiver != null))
                    context.unregisterReceiver(receiver);

                running = false;
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                while (true) {
                    try {
                        // Each join waits up to 3 seconds; an interrupt retries the join, and a
                        // thread still alive after a full wait is logged and abandoned.
                        handlerThread.join(3000);
                    } catch (InterruptedException e) {
                        if (EulaManager.enabled) {
                            Log.d(TAG, "Join interrupted");
                        }
                        continue;
                    }

                    if (handlerThread.isAlive()) {
                        Log.e(TAG, "Failed to stop the handler thread");
                    }
                    break;
                }
            }
        }
        super.clear();
    }
}
