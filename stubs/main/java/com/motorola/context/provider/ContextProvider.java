package com.motorola.context.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the vendor context engine's provider (content://com.motorola.context.provider), which
 * ranks the user's VIP contacts and their likely numbers. Two tables, context_list_vip (type,
 * lookup_key, name, score) and context_likely_number (type, name, address, address_type,
 * probability, confidence), filled by whoever plays the engine through insert(); queries take the
 * app's selection and sort order as SQL over them. Register it with
 * Robolectric.setupContentProvider(ContextProvider.class, AUTHORITY).
 */
public class ContextProvider extends ContentProvider {

    public static final String AUTHORITY = "com.motorola.context.provider";
    public static final String VIP = "context_list_vip";
    public static final String LIKELY_NUMBER = "context_likely_number";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + VIP + " (type INTEGER, lookup_key TEXT, name TEXT, score REAL)");
        db.execSQL("CREATE TABLE " + LIKELY_NUMBER + " (type INTEGER, name TEXT, address TEXT,"
                + " address_type INTEGER, probability REAL, confidence REAL)");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!VIP.equals(table) && !LIKELY_NUMBER.equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
