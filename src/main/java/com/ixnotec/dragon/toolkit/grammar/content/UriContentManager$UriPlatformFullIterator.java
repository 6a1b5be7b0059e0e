package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * Adapts a cursor to the platform iterator. Subclasses resolve columns in init and build actions
 * in getNext. hasNext prefetches one action so rows are not consumed twice.
 */
public abstract class UriContentManager$UriPlatformFullIterator implements ContentManager$PlatformFullIterator {
    private Cursor cursor;
    private final int size;
    private WordAction pendingAction = null;

    /**
     * @hide
     */
    protected UriContentManager$UriPlatformFullIterator(Context context, Uri uri, String[] columns) {
        try {
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
        } catch (Exception err) {
            // A failed query leaves cursor null, and the iterator is then empty with size 0.
            Logger.error(this, "Error getting cursor for URI " + uri.toString());
        }
        this.size = prepareCursor();
    }

    /**
     * @hide
     */
    protected UriContentManager$UriPlatformFullIterator(Context context, Uri uri, String[] columns,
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
    protected UriContentManager$UriPlatformFullIterator(Cursor query) {
        cursor = query;
        this.size = prepareCursor();
    }

    /**
     * size is the raw row count taken before any filtering. It can exceed the number of actions
     * actually returned.
     */
    private int prepareCursor() {
        int size;
        if (cursor != null) {
            // init runs even when the cursor turns out to be empty.
            init(cursor);
            size = cursor.getCount();
            // Rewinds to before the first row so that the first moveToNext in getNext lands on row
            // 0. An empty cursor is closed at once.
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
            // The prefetched action is held, so repeated hasNext calls do not advance the cursor.
            // The cursor is closed the first time no action is produced.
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
            // Calling next without hasNext reads directly. At the end it returns null rather than
            // throwing.
            action = cursor == null ? null : getNext(cursor);
            if ((action == null) && cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return action;
    }

    /**
     * Removal is silently ignored.
     */
    @Override
    public final void remove() {
        // not supported
    }

    @Override
    public final int getSize() {
        return size;
    }
}
