package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.ixnotec.dragon.toolkit.file.FileManager;

/**
 * Base for managers backed by a single content URI. It watches that URI and its descendants for
 * changes.
 */
public abstract class UriContentManager extends ContentManager {
    protected final Uri _uri;
    private ContentObserver observer;

    /**
     * @hide
     */
    protected UriContentManager(String label, FileManager fileManager, Uri uri, boolean wantChangesReturned,
            boolean useNativeObserver, Context context) {
        super(label, fileManager, useNativeObserver, context);
        this._uri = uri;
        // _uri is assigned before the base setup runs, so it is already set by then.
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
                onContentUpdated();
            }
        };
        // true also reports changes to descendant URIs. The Handler is bound to the calling
        // thread's Looper, and onChange is delivered there.
        context.getContentResolver().registerContentObserver(_uri, true, observer);
    }

    /**
     * Unregisters the observer.
     * @hide
     */
    @Override
    protected void stopWatchingForContentUpdates(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            // Clearing the field makes a repeated stop call a no-op.
            observer = null;
        }
    }
}
