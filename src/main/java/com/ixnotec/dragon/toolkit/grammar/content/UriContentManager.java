/*
 * Base class for content managers whose data comes from an Android content URI. The constructor
 * passes the label, file manager, observer choice and context to ContentManager, stores the URI
 * and then calls initialize. Updates are tracked by a ContentObserver registered on the URI, which
 * forwards every change to onContentUpdate. The nested iterator wraps a query cursor and leaves
 * decoding each row to subclasses through init and getNext. It buffers one action so hasNext can
 * look ahead without losing it.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.util.Logger;

public abstract class UriContentManager extends ContentManager {
    protected final Uri _uri;
    private ContentObserver observer;

    /**
     * @hide
     */
    protected UriContentManager(String label, FileManager fileManager, Uri uri, boolean wantChangesReturned,
            boolean useNativeObserver, Context context) {
        super(label, fileManager, useNativeObserver, context);
        // _uri is assigned before initialize runs, so overrides called from it already see the
        // URI.
        this._uri = uri;
        initialize(wantChangesReturned);
    }

    /**
     * Creates and registers the observer.
     * @hide
     */
    @Override
    protected void watchForContentUpdates(Context context) {
        // init contentObserver
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onContentUpdate();
            }
        };
        // Passing true also reports changes to URIs below _uri.
        context.getContentResolver().registerContentObserver(_uri, true, observer);
    }

    /**
     * Unregisters the observer.
     * @hide
     */
    @Override
    protected void stopWatchingForContentUpdates(Context context) {
        // The null check makes a repeated call, or a call without a prior watch, do nothing.
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public abstract static class UriPlatformFullIterator implements PlatformFullIterator {
        private Cursor cursor;
        private final int size;
        private WordAction pendingAction = null;

        /**
         * @hide
         */
        protected UriPlatformFullIterator(Context context, Uri uri, String[] columns) {
            try {
                // A failed query is only logged; cursor stays null, so size is 0 and hasNext
                // returns false.
                cursor = context.getContentResolver().query(uri, columns, null, null, null);
            } catch (Exception err) {
                Logger.error(this, "Error getting cursor for URI " + uri.toString());
            }
            this.size = prepareCursor();
        }

        /**
         * @hide
         */
        protected UriPlatformFullIterator(Context context, Uri uri, String[] columns,
                String selection, String[] selectionArgs, String sortOrder) {
            try {
                cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
            } catch (Exception err) {
                Logger.error(this, "Error getting cursor for URI " + uri.toString());
            }
            this.size = prepareCursor();
        }

        /**
         * @hide
         */
        protected UriPlatformFullIterator(Cursor query) {
            cursor = query;
            this.size = prepareCursor();
        }

        /**
         * Calls init for column lookups, records the row count, then leaves the cursor before the
         * first row so getNext's first moveToNext lands on row 0; a cursor with no rows is closed
         * at once.
         */
        private int prepareCursor() {
            int size;
            if (cursor != null) {
                init(cursor);
                size = cursor.getCount();
                if (cursor.moveToFirst()) {
                    cursor.moveToPrevious();
                } else {
                    // no data
                    cursor.close();
                    cursor = null;
                }
            } else {
                size = 0;
            }
            return size;
        }

        /**
         * @hide
         */
        protected abstract void init(Cursor cursor);

        /**
         * @hide
         */
        protected abstract WordAction getNext(Cursor cursor);

        @Override
        public final boolean hasNext() {
            if (pendingAction == null) {
                // Reads one action ahead and parks it in pendingAction so the following next()
                // returns it instead of reading another row; when getNext yields null the cursor
                // is closed and dropped, so later calls return false without touching it.
                pendingAction = cursor == null ? null : getNext(cursor);
                if ((pendingAction == null) && cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                return pendingAction != null;
            } else {
                return true;
            }
        }

        @Override
        public final WordAction next() {
            WordAction action;
            if (pendingAction != null) {
                action = pendingAction;
                pendingAction = null;
            } else {
                // next() without a prior hasNext() reads directly, and once the rows are used up
                // it returns null rather than throwing.
                action = cursor == null ? null : getNext(cursor);
                if ((action == null) && cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            return action;
        }

        @Override
        public final void remove() {
            // not supported
        }

        @Override
        public final int getSize() {
            // This is the raw row count, so it can exceed the number of actions when getNext skips
            // rows.
            return size;
        }
    }
}
