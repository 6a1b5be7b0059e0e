package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

/**
 * Album content manager. This manager contains Word entries of the form:
 * <ul>
 * <li><i>word_id</i> : Album (String)</li>
 * <li><i>custom_form</i> : null</li>
 * </ul>
 * This is the raw data from the platform's media store.
 */
public class AlbumManager extends UriContentManager {
    private static final Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    /**
     * init looks up this column by name through projection[0], so any column added here must keep
     * the album name first.
     */
    static final String[] projection = { MediaStore.Audio.AlbumColumns.ALBUM };

    /**
     * Creates a new AlbumManager that will not cache data, and not record updates.
     * 
     * @param id Identifier of the AlbumManager.
     * @param fileManager The FileManager to read/write files.
     * @param context The application context.
     */
    public AlbumManager(String id, FileManager fileManager, Context context) {
        this(id, fileManager, false, false, context);
    }

    /**
     * Creates a new AlbumManager that will not cache data.
     * 
     * @param id Identifier of the AlbumManager.
     * @param fileManager The FileManager to read/write files.
     * @param recordUpdates Whether to keep track of updates.
     * @param context The application context.
     */
    public AlbumManager(String id, FileManager fileManager, boolean recordUpdates, Context context) {
        this(id, fileManager, false, recordUpdates, context);
    }

    /**
     * Creates a new AlbumManager.
     * 
     * @param id Identifier of the AlbumManager.
     * @param fileManager The FileManager to read/write files.
     * @param cacheData Whether to cache data.
     * @param recordUpdates Whether to keep track of updates.
     * @param context The application context.
     */
    public AlbumManager(String id, FileManager fileManager, boolean cacheData,
            boolean recordUpdates, Context context) {
        super(id, fileManager, albumUri, cacheData, recordUpdates, context);
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        // Each call builds a new iterator over the URI passed to the superclass, so separate full
        // iterations do not share cursor state.
        PlatformFullIterator iterator = new UriPlatformFullIterator(_context, _uri, projection) {
            private int albumColumn;

            @Override
            protected final void init(Cursor cursor) {
                // The column index is resolved once per cursor, so getNext does not repeat the
                // name lookup for every row.
                albumColumn = cursor.getColumnIndex(projection[0]);
            }

            @Override
            protected final WordAction getNext(Cursor cursor) {
                WordAction action = null;

                // Rows are skipped until one has a usable album name, so one call yields at most
                // one word. When the cursor runs out, null is returned.
                while (cursor.moveToNext()) {
                    String tmp = cursor.getString(albumColumn);
                    // An empty album name is folded into null so the check below skips both cases.
                    if (tmp != null && tmp.length() == 0) {
                        tmp = null;
                    }

                    if (tmp != null) {
                        // The album name is the word itself and no custom form is attached, so
                        // albums with the same name give identical words.
                        Word word = new Word(tmp, null);
                        action = new WordAction(word, true);
                        break;
                    }
                }

                return action;
            }
        };

        return iterator;
    }
}
