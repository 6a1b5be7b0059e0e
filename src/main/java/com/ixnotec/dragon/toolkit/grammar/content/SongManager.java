/*
 * Turns song titles from the device's external audio media store into words. The query returns
 * each row's title and music flag. Every row with a non-empty title and a nonzero music flag
 * becomes an added word with no secondary text. All other rows are skipped. The two shorter
 * constructors pass false for returning changes, and the shortest one also passes false for the
 * native observer.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

public class SongManager extends UriContentManager {
    private static final Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * init looks up the cursor indices by these names, and getNext reads them in the same order.
     */
    static final String[] columns = { "title", "is_music" };

    public SongManager(String label, FileManager fileManager, Context context) {
        this(label, fileManager, false, false, context);
    }

    public SongManager(String label, FileManager fileManager, boolean useNativeObserver, Context context) {
        this(label, fileManager, false, useNativeObserver, context);
    }

    public SongManager(String label, FileManager fileManager, boolean wantChangesReturned, boolean useNativeObserver, Context context) {
        super(label, fileManager, songUri, wantChangesReturned, useNativeObserver, context);
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        return new UriPlatformFullIterator(_context, _uri, columns) {
            private int titleColumn;
            private int isMusicColumn;

            @Override
            protected final void init(Cursor cursor) {
                this.titleColumn = cursor.getColumnIndex(SongManager.columns[0]);
                this.isMusicColumn = cursor.getColumnIndex(SongManager.columns[1]);
            }

            @Override
            protected final WordAction getNext(Cursor cursor) {
                while (cursor.moveToNext()) {
                    String text = cursor.getString(this.titleColumn);
                    int isMusic = cursor.getInt(this.isMusicColumn);
                    // Folding an empty title into null lets a single null check reject both cases.
                    if (text != null && text.length() == 0) text = null;
                    if (text != null && isMusic != 0)
                        return (new WordAction(new Word(text, null), true));
                }
                // Null tells the base iterator the rows are used up, and it then closes the
                // cursor.
                return null;
            }           
        };
    }
}
