package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

/**
 * Artist content manager. This manager contains Word entries of the form:
 * <ul>
 * <li><i>word_id</i> : Artist (String)</li>
 * <li><i>custom_form</i> : null</li>
 * </ul>
 * This is the raw data from the platform's media store.
 */
public class ArtistManager extends UriContentManager {
    private static final Uri artistUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    /**
     * init resolves the column through projection[0], so the artist name must stay the first entry
     * if the array grows.
     */
    static final String[] projection = { MediaStore.Audio.ArtistColumns.ARTIST };

    /**
     * Creates a new ArtistManager that will not cache data, and not record updates.
     * 
     * @param id Identifier of the ArtistManager.
     * @param fileManager The FileManager to read/write files.
     * @param context The application context.
     */
    public ArtistManager(String id, FileManager fileManager, Context context) {
        this(id, fileManager, false, false, context);
    }

    /**
     * Creates a new ArtistManager that will not cache data.
     * 
     * @param id Identifier of the ArtistManager.
     * @param fileManager The FileManager to read/write files.
     * @param recordUpdates Whether to keep track of updates.
     * @param context The application context.
     */
    public ArtistManager(String id, FileManager fileManager, boolean recordUpdates, Context context) {
        this(id, fileManager, false, recordUpdates, context);
    }

    /**
     * Creates a new ArtistManager.
     * 
     * @param id Identifier of the ArtistManager.
     * @param fileManager The FileManager to read/write files.
     * @param cacheData Whether to cache data.
     * @param recordUpdates Whether to keep track of updates.
     * @param context The application context.
     */
    public ArtistManager(String id, FileManager fileManager, boolean cacheData,
            boolean recordUpdates, Context context) {
        super(id, fileManager, artistUri, cacheData, recordUpdates, context);
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        // A new anonymous iterator is built per call, so each full iteration walks its own cursor
        // from the start.
        PlatformFullIterator iterator = new UriPlatformFullIterator(_context, _uri, projection) {
            private int artistColumn;

            @Override
            protected final void init(Cursor cursor) {
                // The index is looked up once per cursor rather than on every row that getNext
                // reads.
                artistColumn = cursor.getColumnIndex(projection[0]);
            }

            @Override
            protected final WordAction getNext(Cursor cursor) {
                WordAction action = null;

                // Rows are read until one with a non-empty artist name appears, so a call returns
                // one word or, once the cursor is exhausted, null.
                while (cursor.moveToNext()) {
                    String tmp = cursor.getString(artistColumn);
                    // An empty artist string is treated like null so one test below drops both.
                    if (tmp != null && tmp.length() == 0) {
                        tmp = null;
                    }

                    if (tmp != null) {
                        // The raw artist name becomes the word with no custom form. Repeated names
                        // are not merged here.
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
