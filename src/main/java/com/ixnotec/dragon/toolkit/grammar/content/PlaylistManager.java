/*
 * Supplies the names of the device's playlists from MediaStore's external playlist table as words
 * for the content manager. The constructors differ only in the cacheOnly and clearCache values
 * they pass on, both false unless given. Each rebuild gets a fresh iterator over the single NAME
 * column; null and empty names are skipped and each other name becomes a WordAction.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

public class PlaylistManager extends UriContentManager
{

    private static final Uri contentUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    /**
     * One-column projection; init looks up the index by this same name.
     */
    static final String[] columns = new String[]
    { MediaStore.Audio.PlaylistsColumns.NAME };

    public PlaylistManager(String fileName, FileManager fileManager, Context context)
    {
        this(fileName, fileManager, false, false, context);
    }

    public PlaylistManager(String fileName, FileManager fileManager, boolean clearCache, Context context)
    {
        this(fileName, fileManager, false, clearCache, context);
    }

    public PlaylistManager(String fileName, FileManager fileManager, boolean cacheOnly, boolean clearCache, Context context)
    {
        super(fileName, fileManager, PlaylistManager.contentUri, cacheOnly, clearCache, context);
    }

    /**
     * Get the <tt>PlatformFullIterator</tt> associated with this <tt>PlaylistManager</tt>.
     * 
     * @returns PlatformFullIterator wraps a cursor pointing on the current playlist name results and returns the
     *          corresponding WordActions.
     */
    protected PlatformFullIterator getPlatformFullIterator()
    {
        return new UriPlatformFullIterator(this._context, this._uri, PlaylistManager.columns)
        {
            private int columnIndex;

            // Resolves the column index once per cursor so getNext does not repeat the lookup.
            protected void init(Cursor cursor)
            {
                this.columnIndex = cursor.getColumnIndex(PlaylistManager.columns[0]);
            }

            protected WordAction getNext(Cursor cursor)
            {
                // Advances past rows whose name is null or empty and returns null once the cursor
                // runs out.
                while (cursor.moveToNext())
                {
                    String name = cursor.getString(this.columnIndex);
                    if (name != null && name.length() == 0)
                    {
                        name = null;
                    }
                    if (name != null)
                    {
                        return new WordAction(new Word(name, null), true);
                    }
                }

                return null;
            }
        };
    }
}
