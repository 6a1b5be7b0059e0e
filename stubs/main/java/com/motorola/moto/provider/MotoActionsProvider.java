package com.motorola.moto.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the vendor assistant's provider (content://com.motorola.moto.provider), whose
 * actions table says which of the assistant's modes run now: rows (type, status, key), a mode being
 * on while its row has status "5" (as the talk-to-me receivers read it). Whoever plays the assistant
 * fills it through insert(), update() or delete(); queries take the app's selection as SQL over it.
 * Register it with Robolectric.setupContentProvider(MotoActionsProvider.class, AUTHORITY).
 */
public class MotoActionsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.motorola.moto.provider";
    public static final String ACTIONS = "actions";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + ACTIONS + " (type TEXT, status TEXT, key TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        if (!ACTIONS.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return ACTIONS;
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
