package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The content is an in-memory list of words given by the caller. Changes are applied through the
 * debounced rebuild path.
 */
public class SimpleContentManager extends ContentManager
{
    /**
     * Walks a snapshot of the words, so addContent and clearContent can change the list while a
     * background rebuild iterates.
     */
    private static final class WordIterator implements PlatformFullIterator
    {

        private final Iterator iterator;

        private final int size;

        public WordAction next()
        {
            return (WordAction) this.iterator.next();
        }

        WordIterator(List content)
        {
            this.iterator = new ArrayList(content).iterator();
            this.size = content.size();
        }

        public boolean hasNext()
        {
            return this.iterator.hasNext();
        }

        /**
         * Removes from the snapshot only, not from the manager's words.
         */
        public void remove()
        {
            this.iterator.remove();
        }

        public int getSize()
        {
            return this.size;
        }

    }

    // ///////
    // public API
    // ///////

    public SimpleContentManager(String fileName, FileManager fileManager, boolean clearCache, boolean cacheOnly,
            Context context, Word... initialContent)
    {
        super(fileName, fileManager, cacheOnly, context);

        this.words = new ArrayList(initialContent.length);

        for (Word nW : initialContent)
        {
            this.words.add(new WordAction(nW, true));
        }

        // Runs last, because the first build it queues reads words.
        this.initialize(clearCache);
    }

    /** Add new words to the cache. This will cause to rebuild the cache */
    public void addContent(Collection content)
    {
        this.words.ensureCapacity(this.words.size() + content.size());

        // Each element must be a Word, otherwise the cast throws ClassCastException.
        for (Word nW : (Collection<Word>) content)
        {
            this.words.add(new WordAction(nW, true));
        }

        this.scheduleRebuild();
    }

    /** Add new words to the cache. This will cause to rebuild the cache */
    public void addContent(Word... content)
    {
        this.words.ensureCapacity(this.words.size() + content.length);

        for (Word nW : content)
        {
            this.words.add(new WordAction(nW, true));
        }

        this.scheduleRebuild();
    }

    /** Clear all words from the cache. This will cause to rebuild the cache */
    public void clearContent()
    {
        // The next rebuild produces an empty list.
        this.words.clear();

        this.scheduleRebuild();
    }

    // ////////
    // ContentManager realization
    // ////////

    private final ArrayList words;

    /**
     * Get the <tt>PlatformFullIterator</tt> associated with this <tt>ContentManager</tt>.
     * 
     * @returns PlatformFullIterator iterates over a copy of the current words and returns the corresponding
     *          WordActions.
     */
    protected PlatformFullIterator getPlatformFullIterator()
    {
        return new WordIterator(this.words);
    }

    private boolean watching;

    /**
     * Set when content changes while not watching. Watching starts with a rebuild if it is set.
     */
    private boolean dirty;

    protected void watchForContentUpdates(Context context)
    {
        this.watching = true;
        if (this.dirty)
        {
            this.scheduleRebuild();
        }
    }

    protected void stopWatchingForContentUpdates(Context context)
    {
        this.watching = false;
    }

    /**
     * While watching, changes go through onContentUpdate and its timer, so the rebuild comes after
     * a delay. Otherwise the change is remembered until watching starts.
     */
    private void scheduleRebuild()
    {
        if (this.watching)
        {
            this.dirty = false;
            this.onContentUpdate();
        }
        else
        {
            this.dirty = true;
        }
    }

}
