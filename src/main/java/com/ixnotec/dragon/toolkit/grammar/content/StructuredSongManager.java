package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

/**
 * Same song filter as SongManager, but each word also carries id, artist and album as structured
 * data.
 */
public class StructuredSongManager extends SongManager {
    /**
     * Indexes in init follow this order: id, title, is_music, artist, album.
     */
    static final String[] columns2 = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };

    /**
     * Initializes a new instance of the StructuredSongManager class that does
     * not return changes, with enableCache set to false.
     *
     * @param label
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param context
     *            The context into which the class is loaded.
     */
    public StructuredSongManager(String label, FileManager fileManager, Context context) {
        this(label, fileManager, false, false, context);
    }

    /**
     * Initializes a new instance of the StructuredSongManager class that does
     * not return changes.
     *
     * @param label
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param enableCache
     *            Passed on to the base manager.
     * @param context
     *            The context into which the class is loaded.
     */
    public StructuredSongManager(String label, FileManager fileManager, boolean enableCache, Context context) {
        this(label, fileManager, false, enableCache, context);
    }

    /**
     * Initializes a new instance of the StructuredSongManager class.
     *
     * @param label
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param returnChanges
     *            Specifies whether changes are returned.
     * @param enableCache
     *            Passed on to the base manager.
     * @param context
     *            The context into which the class is loaded.
     */
    public StructuredSongManager(String label, FileManager fileManager, boolean returnChanges, boolean enableCache, Context context) {
        super(label, fileManager, returnChanges, enableCache, context);
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        // Replaces the parent iterator completely, so SongManager.columns is not queried here.
        return new UriPlatformFullIterator(_context, _uri, columns2) {
            private int idColumn;
            private int titleColumn;
            private int musicColumn;
            private int artistColumn;
            private int albumColumn;

            @Override
            protected final void init(Cursor cursor) {
                this.idColumn = cursor.getColumnIndex(StructuredSongManager.columns2[0]);
                this.titleColumn = cursor.getColumnIndex(StructuredSongManager.columns2[1]);
                this.musicColumn = cursor.getColumnIndex(StructuredSongManager.columns2[2]);
                this.artistColumn = cursor.getColumnIndex(StructuredSongManager.columns2[3]);
                this.albumColumn = cursor.getColumnIndex(StructuredSongManager.columns2[4]);
            }

            @Override
            protected final WordAction getNext(Cursor cursor) {
                while (cursor.moveToNext()) {
                    // All five columns are read for every row, including rows the filter then
                    // skips.
                    int id = cursor.getInt(this.idColumn);
                    String text = cursor.getString(this.titleColumn);
                    int isMusic = cursor.getInt(this.musicColumn);
                    String artist = cursor.getString(this.artistColumn);
                    String album = cursor.getString(this.albumColumn);

                    // An empty title counts as missing, so the row is skipped.
                    if (text != null && text.length() == 0) {
                        text = null;
                    }

                    if (text != null && isMusic != 0) {
                        // "s" is always set. "al" and "ar" are present only when non-empty.
                        Data.Dictionary std = new Data.Dictionary(); // Structured Text Data

                        // as a Dictionary

                        std.put("s", text); // Song Title
                        if (album != null && album.length() > 0) {
                            std.put("al", album);
                        }
                        if (artist != null && artist.length() > 0) {
                            std.put("ar", artist);
                        }

                        // The word id is the media _ID of the row.
                        return (new WordAction(new Word(id,std), true));
                    }
                }
                return null;
            }            
        };
    }
}
