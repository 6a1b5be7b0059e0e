/*
 * Keeps a list of WordAction entries built from a platform source supplied by a subclass, caches
 * it in a gzip-compressed object file, and pushes it to CachedWordList instances held by weak
 * reference. A subclass constructs it and then calls initialize, which loads the cache, publishes
 * it, and rebuilds from getPlatformFullIterator in the background; later rebuilds come from
 * forceRefresh or from onContentUpdate through a debounce timer. Work runs on two SerialExecutors:
 * mainQueue handles content changes, listener updates and file writes, while backgroundQueue
 * drains the iterator. The shared lock guards content, contentId, listeners and file access, and
 * completion is reported through SyncListeners posted to a Handler.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.DMListenerProxy;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Subclasses implement getPlatformFullIterator, watchForContentUpdates and
 * stopWatchingForContentUpdates, and must call initialize once; release, createWordList and
 * forceRefresh fail their state check before that or after release.
 */
public abstract class ContentManager
{

    /**
     * Receives onDone from notifyReady on the thread whose Looper the manager's Handler uses, or
     * directly from setInitListener when content is already ready.
     */
    public static interface SyncListener
    {
        void onDone(ContentManager contentManager);

    }

    /**
     * Source of WordAction items for a rebuild; getSize sizes the DMListenerProxy in initialize
     * and the result list in scheduleRebuild, where a negative value is treated as zero, and no
     * more than limit items are read.
     */
    public static interface PlatformFullIterator extends Iterator
    {

        public int getSize();

    }

    // ///////
    // public API
    // ///////

    /**
     * Lets you specify the synchronization listener.
     * 
     * @param mcmd
     *            Depot identifier in the form of a string.
     * @param oListener
     *            A listener that gets called once the content is ready.
     */
    public void setInitListener(String mcmd, SyncListener oListener)
    {
        // Only the identifier "GrammarDepot" is accepted; any other value, including null, leaves
        // the listener unset and never called.
        if (mcmd != null && mcmd.equals("GrammarDepot"))
        {
            // ready is set by notifyReady, so a listener registered after that point is called at
            // once on the caller's thread instead of being stored.
            if (this.ready)
            {
                if (oListener != null)
                {
                    oListener.onDone(this);
                }
            }
            else
            {
                // Replaces any previously stored init listener; notifyReady calls it once and then
                // clears it.
                this.initListener = oListener;
            }
        }
    }

    /**
     * Set the maximum number of words to store into memory.
     * 
     * @param iLimit
     *            New limit.
     */
    public final void setLimit(int iLimit)
    {
        // The rebuild loops read this on every step, so a change also affects a rebuild already
        // running; zero or less makes initialize take the empty-grammar branch and scheduleRebuild
        // produce an empty list.
        this.limit = iLimit;
    }

    /**
     * Sets a listener for content updates.
     * 
     * @param oListener
     *            Listener you want to invoke when there is a sync/update.
     */
    public void setUpdateListener(SyncListener oListener)
    {
        // Unlike the init listener, this one stays registered and is called after every
        // notifyReady, that is after each notifyListeners call and each completed scheduleRebuild.
        this.updateListener = oListener;
    }

    /**
     * Releases the manager when you no longer need it: stops watching for content updates and saves the content to
     * file.
     */
    public void release()
    {
        // Clearing initialized right after the check makes a second release, or any later
        // createWordList or forceRefresh, fail the state check.
        Preconditions.checkState(this, this.initialized, "Not initialized");

        this.initialized = false;

        // Stop listening to content-changes
        this.stopWatchingForContentUpdates(this._context);

        // Cancelling a pending debounce timer keeps its expiry from calling scheduleRebuild after
        // release.
        if (this.refreshTimer != null)
        {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }

        // Queued on mainQueue, so it runs after any initialize or rebuild task queued earlier and
        // saves the content those tasks installed.
        this.mainQueue.execute(new Runnable()
        {

            public void run()
            {
                // Stop notifying (and releasing) prospective wordlists
                // Save memory
                // Save to file
                ContentManager.this.listeners.clear();

                // The layout written here must match readCache: the version int, contentId as UTF,
                // then the word list.
                synchronized (ContentManager.this.lock)
                {
                    Logger.debug(this, "Writing to file " + ContentManager.this.fileName);
                    // openWriteStream returns null when the file cannot be opened; then nothing is
                    // saved, but content is still dropped below.
                    ObjectOutputStream oos = ContentManager.openWriteStream(ContentManager.this.fileManager,
                            ContentManager.this.fileName);

                    if (oos != null)
                    {
                        try
                        {
                            oos.writeInt(ContentManager.FILE_VERSION);
                            oos.writeUTF(ContentManager.this.contentId);
                            WordAction.writeListTo(ContentManager.this.content, oos);
                            Logger.debug(this, "Saved " + ContentManager.this.content.size() + " items");
                        }
                        catch (IOException e)
                        {
                            Logger.error(this, "Error writing to file " + ContentManager.this.fileName, e);
                        }

                        try
                        {
                            oos.close();
                        }
                        catch (IOException e)
                        {
                            Logger.error(this, "Error saving file " + ContentManager.this.fileName, e);
                        }
                    }

                }

                // Null content is how pending rebuild completions detect release: scheduleRebuild
                // returns on null and initialize's completion sees a changed reference.
                ContentManager.this.content = null;
                ContentManager.this.backgroundQueue.stop();
                ContentManager.this.mainQueue.stop();
            }

        });
    }

    /**
     * Creates a CachedWordList that uses its own file and the manager's lock, and registers it
     * asynchronously, so the caller gets the list before it holds any content; its file name must
     * differ from the manager's cache file.
     */
    public WordList createWordList(final FileManager fileManager, final String fileName, final boolean platformOnly)
    {
        Preconditions.checkState(this, this.initialized, "Not initialized");
        Preconditions.checkNotNull("fileManager", fileManager);
        Preconditions.checkNotNull("fileName", fileName);
        Preconditions.checkArgument(fileName, "different from the ContentManager's file name", !fileName.equals(this.fileName));

        final CachedWordList wordList = new CachedWordList(fileManager, fileName, platformOnly, this.lock);

        this.mainQueue.execute(new Runnable()
        {

            public void run()
            {
                // Held by WeakReference so a list the caller drops can be collected; cleared
                // entries are pruned the next time listeners is iterated.
                ContentManager.this.listeners.add(new WeakReference(wordList));

                // populated is set by notifyListeners, which each path of initialize's queued task
                // calls; once set, a new list is given the current content and contentId with the
                // flag false.
                if (ContentManager.this.populated)
                {
                    // Send the latest and greatest to new clients
                    wordList.setContent(ContentManager.this.content, ContentManager.this.contentId, false);
                }
            }
        });

        return wordList;
    }

    /**
     * Forces system to assume that the data has changed entirely. (This has to be still run against the limits)
     */
    public void forceRefresh()
    {
        // Skips both the debounce timer and the cacheOnly check in onContentUpdate by queueing a
        // rebuild directly.
        Preconditions.checkState(this, this.initialized, "Not initialized");

        this.scheduleRebuild();
    }

    // ///////
    // Subclass API
    // ///////

    protected abstract PlatformFullIterator getPlatformFullIterator();

    /**
     * A second call fails the state check. Watching starts on the caller's thread before the load
     * task is queued, so change events arriving during the load lead to a debounced rebuild.
     */
    protected void initialize(final boolean clearCache)
    {
        Preconditions.checkState(this, !this.initialized, "Already initialized");

        this.initialized = true;

        this.watchForContentUpdates(this._context);

        this.mainQueue.execute(new Runnable()
        {

            public void run()
            {
                // Records whether listeners have already received usable content, so later
                // branches do not send a second initial notification.
                List cachedContent = null;
                String cachedContentId = null;
                boolean ready = false;

                if (clearCache)
                {
                    // With clearCache no cached content or id is used, so the list comes only from
                    // the platform source and a new UUID is made.
                    ContentManager.this.fileManager.delete(ContentManager.this.fileName);
                }
                else
                {
                    // Read cache if available
                    Pair sharedData = ContentManager.this.readCache();
                    // readCache returns null when there is no file, the version differs or reading
                    // fails.
                    if (sharedData != null)
                    {
                        cachedContent = (List) sharedData.first;
                        cachedContentId = (String) sharedData.second;
                    }
                }

                // First use any cached data to populate our list of words
                if (cachedContent != null)
                {
                    // Cached content is published with the flag false before any rebuild starts,
                    // so word lists get the saved words at once.
                    synchronized (ContentManager.this.lock)
                    {
                        // Populate from cache first
                        ContentManager.this.content = cachedContent;
                        ContentManager.this.contentId = cachedContentId;
                    }
                    // Tell listeners that we're ready
                    ContentManager.this.notifyListeners(cachedContent, cachedContentId, false);
                    ready = true;
                }

                // The cached id is kept across rebuilds; a random UUID is made only when there is
                // no usable cache, so the id changes only when the cache is missing, unreadable or
                // cleared.
                if (cachedContentId == null)
                {
                    cachedContentId = UUID.randomUUID().toString();
                }

                // Fill with whatever will come later
                if (ContentManager.this.cacheOnly && cachedContent == null)
                {

                    // In cacheOnly mode without a cache an empty list is published and no rebuild
                    // follows; onContentUpdate also ignores changes in this mode, so only
                    // forceRefresh can fill it.
                    synchronized (ContentManager.this.lock)
                    {
                        ContentManager.this.content = new ArrayList(0);
                        ContentManager.this.contentId = cachedContentId;
                    }
                    ContentManager.this.notifyListeners(ContentManager.this.content, cachedContentId, true);
                    ready = true;
                }

                // Rebuild (in background)
                if (!ContentManager.this.cacheOnly)
                {
                    // The iterator is obtained on mainQueue; a null or empty iterator, or a limit
                    // of zero or less, goes to the empty-grammar branch.
                    final PlatformFullIterator pfi = ContentManager.this.getPlatformFullIterator();
                    if (pfi != null && pfi.hasNext() && ContentManager.this.limit > 0)
                    {
                        // Sized from getSize and filled word by word by the background loop below.
                        final DMListenerProxy proxy = new DMListenerProxy(pfi.getSize());

                        // Without a cache the proxy itself becomes content and listeners get it at
                        // once; with a cache the cached list stays current until the rebuild
                        // finishes.
                        if (cachedContent == null)
                        {
                            synchronized (ContentManager.this.lock)
                            {
                                ContentManager.this.content = proxy;
                                ContentManager.this.contentId = cachedContentId;
                            }
                        }

                        if (!ready)
                        {
                            ContentManager.this.notifyListeners(proxy, cachedContentId, true);
                        }

                        // Compared by reference at completion to tell whether release or another
                        // rebuild replaced content while the loop ran.
                        final List initialContent = ContentManager.this.content;

                        ContentManager.this.backgroundQueue.execute(new Runnable()
                        {

                            public void run()
                            {
                                // A plain copy built next to the proxy; it becomes the stored and
                                // saved content once the rebuild completes.
                                final List updatedContent = new ArrayList();

                                int n = 0;
                                // Runs at least once because hasNext and limit > 0 were checked
                                // above. With limit 3 and five items, n goes 0, 1, 2; at n = 2 the
                                // test 3 < 3 fails, so the third word is appended as the final one
                                // and the loop ends with three words.
                                while (true)
                                {
                                    WordAction nWord = (WordAction) pfi.next();
                                    // notify is false for the final append, when the iterator is
                                    // exhausted or limit words have been appended. The append flag
                                    // marks that final word.
                                    boolean notify = pfi.hasNext() && n + 1 < ContentManager.this.limit;
                                    proxy.append(nWord, !notify);

                                    // Keep track of updated content too. This allows new wordlists to come in
                                    // without us blocking on them.
                                    updatedContent.add(nWord);

                                    if (notify)
                                    {
                                        n++;
                                    }
                                    else
                                    {
                                        break;
                                    }
                                }

                                // We've processed the whole list
                                ContentManager.this.mainQueue.execute(new Runnable()
                                {

                                    public void run()
                                    {
                                        // A reference check, not equals: content counts as
                                        // unchanged only if it is still the very object captured
                                        // before the loop.
                                        if (ContentManager.this.content != initialContent)
                                        {
                                            // Content was replaced or released in the meantime
                                            Logger.warn(ContentManager.this,
                                                    "Rebuild finished, but appears to have been aborted");
                                            return;
                                        }

                                        String contentId;
                                        synchronized (ContentManager.this.lock)
                                        {
                                            contentId = ContentManager.this.contentId;

                                            // When content is still the proxy, listeners were
                                            // given the proxy itself, so the new list is posted
                                            // only when the rebuild started from cached content.
                                            if (proxy != ContentManager.this.content)
                                            {
                                                // Removing a cleared reference and stepping i back
                                                // keeps the entry that shifts into slot i from being
                                                // skipped.
                                                for (int i = 0; i < ContentManager.this.listeners.size(); i++)
                                                {
                                                    CachedWordList updateListener = (CachedWordList) ((WeakReference) ContentManager.this.listeners
                                                            .get(i)).get();
                                                    if (updateListener != null)
                                                    {
                                                        updateListener.postUpdate(updatedContent);
                                                    }
                                                    else
                                                    {
                                                        // Clear up!
                                                        ContentManager.this.listeners.remove(i);
                                                        i--;
                                                    }
                                                }
                                            }

                                            // Replaces the proxy or cached list with the plain
                                            // list, so later createWordList calls and saves use
                                            // it.
                                            ContentManager.this.content = updatedContent;
                                        }

                                        // Saved with the contentId read under the lock above, in
                                        // the layout readCache expects; no notifyReady follows
                                        // this save.
                                        synchronized (ContentManager.this.lock)
                                        {
                                            Logger.debug(this, "Writing to file " + ContentManager.this.fileName);
                                            ObjectOutputStream oos = ContentManager.openWriteStream(
                                                    ContentManager.this.fileManager, ContentManager.this.fileName);

                                            if (oos != null)
                                            {
                                                try
                                                {
                                                    oos.writeInt(ContentManager.FILE_VERSION);
                                                    oos.writeUTF(contentId);
                                                    WordAction.writeListTo(updatedContent, oos);
                                                    Logger.debug(this, "Saved " + updatedContent.size() + " items");
                                                } catch (IOException e)
                                                {
                                                    Logger.error(this, "Error writing to file "
                                                            + ContentManager.this.fileName, e);
                                                }

                                                try
                                                {
                                                    oos.close();
                                                } catch (IOException e)
                                                {
                                                    Logger.error(this, "Error saving file "
                                                            + ContentManager.this.fileName, e);
                                                }
                                            }
                                        }

                                    }

                                });
                            }

                        });

                    }
                    else // Empty grammar
                    {
                        // Content keeps the cached list or the constructor's empty list; only the
                        // id is set and nothing is written to file.
                        synchronized (ContentManager.this.lock)
                        {
                            ContentManager.this.contentId = cachedContentId;
                        }
                        if (!ready)
                        {
                            // Listeners are notified only when the cache did not already do it.
                            ContentManager.this.notifyListeners(new ArrayList(0), cachedContentId, false);
                        }
                    }

                }
            }

        });
    }

    // ///////
    // Private API
    // ///////

    private static class RefreshTimer
    {
        /**
         * Called once, on the timer's handler thread, when the timer expires; a cancelled timer
         * never calls it.
         */
        interface ExpiryCallback
        {
            void onExpired();
        }

        /**
         * Debounce: each tick adds 10 s to elapsed; if a restart was requested since the last tick
         * and the hour is not used up, another tick is posted, otherwise the timer expires.
         * Example: updates at 0 s and 5 s give a tick at 10 s that reschedules and a tick at 20 s
         * that fires; with constant updates it still fires at the 360th tick, when elapsed reaches
         * 3,600,000 ms.
         */
        private class Tick implements Runnable
        {

            void tick()
            {
                // Once cancelled, by cancel or by an earlier expiry, a tick does nothing.
                if (!RefreshTimer.this.cancelled)
                {
                    this.elapsed += this.interval;
                    if (RefreshTimer.this.restartRequested && this.elapsed < this.timeout)
                    {
                        RefreshTimer.this.restartRequested = false;
                        RefreshTimer.this.handler.postDelayed(RefreshTimer.this.tickTask, this.interval);
                    }
                    else
                    {
                        // Marked cancelled before the callback so the same timer cannot expire
                        // twice.
                        RefreshTimer.this.cancelled = true;
                        RefreshTimer.ExpiryCallback callback = RefreshTimer.this.callback;
                        callback.onExpired();
                    }

                }
            }

            /**
             * Milliseconds counted in whole intervals since the timer was created, not since the
             * last restart.
             */
            private int elapsed;

            private final int interval = 10000;

            private final int timeout = 3600000;

            public void run()
            {
                this.tick();
            }

        }

        final Runnable tickTask;

        /**
         * The no-argument Handler binds to the Looper of the thread creating the timer, which is
         * the thread calling onContentUpdate.
         */
        final Handler handler = new Handler();

        ExpiryCallback callback;

        /**
         * Set by restart and consumed by the next tick.
         */
        boolean restartRequested;

        boolean cancelled;

        RefreshTimer(ExpiryCallback callback)
        {
            this.callback = callback;
            this.tickTask = new Tick();
            // The first tick always comes 10 s after the update that created the timer.
            this.handler.postDelayed(this.tickTask, 10000L);
        }

        void restart()
        {
            // Only sets a flag; the delay is extended at the next tick, not from now, so the
            // rebuild comes 10 to 20 s after the last update.
            this.restartRequested = true;
        }

        void cancel()
        {
            // The flag also makes any tick that still runs do nothing.
            this.cancelled = true;
            this.handler.removeCallbacks(this.tickTask);
        }
    }

    /**
     * Shared with every CachedWordList created here; guards content, contentId, listeners and all
     * cache file reads and writes.
     */
    final Object lock = new Object();

    /**
     * Written first in the cache file; readCache ignores a file with any other value.
     */
    private static final int FILE_VERSION = 12346;

    private boolean initialized;

    /**
     * Bound to the constructing thread's Looper; notifyReady posts listener callbacks to it.
     */
    private final Handler handler;

    /**
     * Runs only the loops that drain iterators, leaving listener and file work to mainQueue.
     */
    final SerialExecutor backgroundQueue;

    /**
     * Runs initialize's load, createWordList registration, release and rebuild completion in
     * order; every task that replaces content runs here.
     */
    final SerialExecutor mainQueue;

    /**
     * WeakReference entries to CachedWordList; cleared references are removed while iterating.
     */
    final List listeners;

    // We need to compare references, so don't make it "final"
    List content;

    /**
     * Saved with the content and reused by every rebuild; changes only in initialize.
     */
    String contentId;

    final String fileName;

    final FileManager fileManager;

    boolean cacheOnly;

    ContentManager.SyncListener initListener;

    ContentManager.SyncListener updateListener;

    /**
     * Maximum number of words one rebuild reads from the iterator; 10000 unless setLimit changes
     * it.
     */
    int limit;

    /**
     * Set by notifyReady on the handler thread; setInitListener reads it to decide whether to call
     * back at once.
     */
    boolean ready;

    /**
     * Set by notifyListeners; createWordList hands content to a new list only once this is true.
     */
    boolean populated;

    /**
     * Application context taken from the constructor argument, passed to the watch methods and
     * available to subclasses.
     */
    protected final Context _context;

    /**
     * Non-null only while a debounce is pending; cleared by the timer's expiry callback or by
     * release.
     */
    RefreshTimer refreshTimer;

    /**
     * Neither loads nor watches; the subclass must call initialize. content starts as an empty
     * list so it is non-null before the load task runs.
     */
    public ContentManager(String fileName, FileManager fileManager, boolean cacheOnly, Context context)
    {
        Preconditions.checkNotNull("fileName", fileName);
        Preconditions.checkNotNull("fileManager", fileManager);
        Preconditions.checkNotNull("context", context);

        this.fileName = fileName;
        this.fileManager = fileManager;
        this.cacheOnly = cacheOnly;
        this._context = context.getApplicationContext();

        this.listeners = new ArrayList();

        this.handler = new Handler();
        this.backgroundQueue = new SerialExecutor();
        this.mainQueue = new SerialExecutor();

        this.content = new ArrayList(0);
        this.limit = 10000;
    }

    /**
     * Pushes the given list and id to every live word list under the lock, pruning cleared
     * references, then posts notifyReady; cp is forwarded unchanged to setContent.
     */
    final void notifyListeners(List c, String contentId, boolean cp)
    {

        synchronized (this.lock)
        {
            this.populated = true;
            for (int i = 0; i < this.listeners.size(); i++)
            {
                CachedWordList uiListener = (CachedWordList) ((WeakReference) this.listeners.get(i)).get();
                if (uiListener != null)
                {
                    uiListener.setContent(c, contentId, cp);
                }
                else
                {
                    // Clear up
                    this.listeners.remove(i);
                    i--;
                }
            }

        }

        this.notifyReady();
    }

    /**
     * Three hops: the iterator is fetched on mainQueue, drained on backgroundQueue up to limit
     * items, and the result installed on mainQueue, where it replaces content, is posted to every
     * live list, saved with the existing contentId and reported through notifyReady.
     */
    private void scheduleRebuild()
    {
        this.mainQueue.execute(new Runnable()
        {

            public void run()
            {
                final PlatformFullIterator pfi = ContentManager.this.getPlatformFullIterator();
                ContentManager.this.backgroundQueue.execute(new Runnable()
                {

                    public void run()
                    {

                        // getSize only sets the capacity; a negative value is clamped because the
                        // ArrayList constructor throws on negative capacity.
                        int expectedSize = pfi != null ? pfi.getSize() : 0;
                        if (expectedSize < 0)
                        {
                            expectedSize = 0;
                        }

                        final List cpm = new ArrayList(expectedSize);
                        // A null iterator or a limit of zero or less yields an empty list, which
                        // still replaces content.
                        for (int i = 0; pfi != null && pfi.hasNext() && i < ContentManager.this.limit; i++)
                        {
                            cpm.add(pfi.next());
                        }

                        ContentManager.this.mainQueue.execute(new Runnable()
                        {

                            public void run()
                            {
                                String contentId = null;
                                synchronized (ContentManager.this.lock)
                                {
                                    // A rebuild completing after release neither updates lists nor
                                    // saves.
                                    if (ContentManager.this.content == null)
                                    {
                                        // Released in the meantime
                                        return;
                                    }

                                    // Unlike initialize's rebuild, no reference check is made, so
                                    // this result replaces whatever content is current.
                                    ContentManager.this.content = cpm;
                                    contentId = ContentManager.this.contentId;

                                    // Propagate changes
                                    for (int i = 0; i < ContentManager.this.listeners.size(); i++)
                                    {
                                        CachedWordList uiListener = (CachedWordList) ((WeakReference) ContentManager.this.listeners
                                                .get(i)).get();
                                        if (uiListener != null)
                                        {
                                            uiListener.postUpdate(cpm);
                                        }
                                        else
                                        {
                                            // Clear up
                                            ContentManager.this.listeners.remove(i);
                                            i--;
                                        }
                                    }
                                }

                                synchronized (ContentManager.this.lock)
                                {
                                    Logger.debug(this, "Writing to file " + ContentManager.this.fileName);
                                    ObjectOutputStream oos = ContentManager.openWriteStream(
                                            ContentManager.this.fileManager, ContentManager.this.fileName);

                                    if (oos != null)
                                    {
                                        try
                                        {
                                            oos.writeInt(ContentManager.FILE_VERSION);
                                            oos.writeUTF(contentId);
                                            WordAction.writeListTo(cpm, oos);
                                            Logger.debug(this, "Saved " + cpm.size() + " items");
                                        }
                                        catch (IOException e)
                                        {
                                            Logger.error(this, "Error writing to file " + ContentManager.this.fileName,
                                                    e);
                                        }

                                        try
                                        {
                                            oos.close();
                                        }
                                        catch (IOException e)
                                        {
                                            Logger.error(this, "Error saving file " + ContentManager.this.fileName, e);
                                        }
                                    }

                                }

                                // Reported even when no live lists remain, so the update listener
                                // fires after each completed rebuild.
                                ContentManager.this.notifyReady();
                            }

                        });
                    }
                });
            }

        });
    }

    /**
     * Posting to the handler runs both listeners on the thread whose Looper it uses, in the order
     * notifications were made.
     */
    final void notifyReady()
    {
        this.handler.post(new Runnable()
        {

            public void run()
            {
                ContentManager.this.ready = true;
                if (ContentManager.this.initListener != null)
                {
                    ContentManager.this.initListener.onDone(ContentManager.this);
                    // Cleared after the call so the init listener fires once; a later
                    // setInitListener sees ready and calls back directly.
                    ContentManager.this.initListener = null;
                }

                if (ContentManager.this.updateListener != null)
                {
                    ContentManager.this.updateListener.onDone(ContentManager.this);
                }
            }
        });

    }

    /**
     * Returns a Pair of the word list and contentId, or null when the file cannot be opened, the
     * version differs or an IOException occurs before the list is read; the stream is closed after
     * any read attempt.
     */
    final Pair readCache()
    {
        String contentId = null;
        List cachedContent = null;
        synchronized (this.lock)
        {
            Logger.debug(this, "Reading from file " + ContentManager.this.fileName);
            ObjectInputStream ois = ContentManager.openReadStream(ContentManager.this.fileManager, this.fileName);

            if (ois != null)
            {
                try
                {
                    int version = ois.readInt();

                    // A cache of another version is ignored
                    if (version == ContentManager.FILE_VERSION)
                    {
                        contentId = ois.readUTF();

                        cachedContent = WordAction.readListFrom(ois);

                        Logger.debug(this, "Loaded " + cachedContent.size() + " items");
                    }
                }
                catch (IOException e)
                {
                    Logger.error(this, "Error reading from file " + ContentManager.this.fileName, e);
                }

                try
                {
                    ois.close();
                }
                catch (IOException e)
                {
                    Logger.error(this, "Error closing file " + ContentManager.this.fileName, e);
                }
            }
        }
        Pair result = null;
        if (cachedContent != null)
        {
            result = new Pair(cachedContent, contentId);
        }
        return result;
    }

    /**
     * Called by initialize on the caller's thread before the load task is queued.
     */
    protected abstract void watchForContentUpdates(Context c);

    /**
     * Called by release on the caller's thread before the save task is queued.
     */
    protected abstract void stopWatchingForContentUpdates(Context c);

    /**
     * Debounces change events through RefreshTimer: the first creates the timer, later ones only
     * request a restart, and expiry clears the field and queues scheduleRebuild; ignored in
     * cacheOnly mode. The calling thread needs a Looper because the timer creates a Handler.
     */
    protected void onContentUpdate()
    {
        if (!this.cacheOnly)
        {
            // Postpone and accumulate call
            if (this.refreshTimer != null)
            {
                this.refreshTimer.restart();
            }
            else
            {
                this.refreshTimer = new RefreshTimer(new RefreshTimer.ExpiryCallback()
                {

                    public void onExpired()
                    {
                        RefreshTimer rt = ContentManager.this.refreshTimer;
                        ContentManager.this.refreshTimer = null;

                        ContentManager.this.scheduleRebuild();
                    }

                });
            }
        }
    }

    /**
     * The GZIPInputStream and ObjectInputStream constructors read their headers, so a missing or
     * foreign file fails here; on failure the opened streams are closed and null is returned,
     * otherwise the caller must close the result.
     */
    static ObjectInputStream openReadStream(FileManager fileManager, String fileName)
    {
        ObjectInputStream result = null;

        InputStream s = fileManager.openFileForReading(fileName);
        if (s == null)
        {
            Logger.warn(ContentManager.class, "Fail to open read-stream for file " + fileName);
        }
        else
        {
            GZIPInputStream gzs = null;
            try
            {
                gzs = new GZIPInputStream(s);
                result = new ObjectInputStream(gzs);

            }
            catch (Exception e)
            {
                Logger.error(ContentManager.class, "Error creating read-stream for file " + fileName, e);
                if (gzs != null)
                {
                    try
                    {
                        gzs.close();
                    }
                    catch (IOException closeEx)
                    {
                    }
                }
                if (s != null)
                {
                    try
                    {
                        s.close();
                    }
                    catch (IOException closeEx)
                    {
                    }
                }
            }
        }

        return result;
    }

    /**
     * ObjectOutputStream writes its header into the gzip stream on construction; closing the
     * returned stream finishes the gzip data, so the caller must close it for the file to be
     * readable.
     */
    static ObjectOutputStream openWriteStream(FileManager fileManager, String fileName)
    {
        ObjectOutputStream result = null;
        OutputStream s = fileManager.openFileForWriting(fileName);
        if (s == null)
        {
            Logger.warn(ContentManager.class, "Fail to open write-stream for file " + fileName);
        }
        else
        {
            GZIPOutputStream gzs = null;
            try
            {
                gzs = new GZIPOutputStream(s);
                result = new ObjectOutputStream(gzs);

            }
            catch (Exception e)
            {
                Logger.error(ContentManager.class, "Error creating write-stream for file " + fileName, e);
                if (gzs != null)
                {
                    try
                    {
                        gzs.close();
                    }
                    catch (IOException closeEx)
                    {
                    }
                }
                if (s != null)
                {
                    try
                    {
                        s.close();
                    }
                    catch (IOException closeEx)
                    {
                    }
                }
            }
        }

        return result;
    }

}
