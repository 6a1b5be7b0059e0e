/*
 * Keeps a word list's content together with a file cache of the last accepted word set, so that
 * only the changes since that set need to be sent. setContent loads the cache, diffs the new
 * content against it and then releases callers blocked in awaitInitialized. Iterators are then
 * handed out from the full, pending or accepted lists, and acceptChanges turns the latest
 * iterator's result into pending state and queues work on the dispatcher. Data fields are guarded
 * by dataLock and the initialization flags by stateLock; the cache file holds a version, a label,
 * a checksum and the word set, in that order.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import collection.PersistentWordSet;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CachedWordList extends WordList {
    /**
     * Supplied by the constructor's caller; guards the content, iterator and pending fields, and
     * saveToFile and readCache also hold it while touching the file.
     */
    final Object dataLock;
    String contentKey;
    /**
     * Only the most recently created iterator may accept changes; createIterator replaces it and
     * acceptChanges clears it.
     */
    EditableWordIterator currentIterator;
    int acceptedChecksum;
    /**
     * fullList is the complete content last passed to setContent; acceptedList is that content
     * diffed against acceptedStore, or the content itself when there was no usable cache.
     */
    List acceptedList, fullList;
    PersistentWordSet acceptedStore;
    List pendingList;
    PersistentWordSet pendingStore;
    private boolean initialized;
    private boolean initializing;
    private final Object stateLock = new Object();
    private final String fileName;
    /**
     * Set by acceptChanges when it gets a store and cleared through clearHasPending; while set,
     * modified iterators come from the pending fields and fullUpdateRequired reports false.
     */
    boolean hasPending;
    final SerialExecutor dispatcher;
    /**
     * readCache ignores any file whose leading int differs from this value.
     */
    private static int fileVersion = 1;
    private final boolean cacheDisabled;
    private final FileManager fileManager;

    // Accepts the changes of the current iterator; changes from an older iterator are rejected.
    static void acceptChanges(CachedWordList wordList, WordList.WordIterator iterator, List actions,
            PersistentWordSet store, int checksum) {
        // Nulling currentIterator first means a second accept through the same iterator is
        // rejected as old. A null store leaves the pending fields and the checksum untouched.
        synchronized (wordList.dataLock) {
            if (iterator != wordList.currentIterator) {
                Logger.error(wordList, "Can't accept changes on old iterator");
            } else {
                wordList.currentIterator = null;
                if (store != null) {
                    wordList.hasPending = true;
                    wordList.pendingStore = store;
                    // The pending list is the accepted actions diffed against the new store, and
                    // the checksum is recorded at once, before the queued task runs.
                    wordList.pendingList = diffActions(actions, store);
                    wordList.acceptedChecksum = checksum;
                    wordList.dispatcher.execute(new AcceptChangesTask(wordList, checksum, store));
                }
            }
        }
    }

    static boolean saveChanges(CachedWordList wordList, ChangeRecord record) {
        return wordList.saveToFile(record);
    }

    /**
     * Each of these three helpers resets one pending field and returns the value it stored.
     */
    static PersistentWordSet clearPendingStore(CachedWordList wordList) {
        wordList.pendingStore = null;
        return null;
    }

    static List clearPendingList(CachedWordList wordList) {
        wordList.pendingList = null;
        return null;
    }

    static boolean clearHasPending(CachedWordList wordList) {
        wordList.hasPending = false;
        return false;
    }

    CachedWordList(FileManager fileManager, String fileName, boolean cacheDisabled,
            Object dataLock) {
        this.fileManager = fileManager;
        this.fileName = fileName;
        this.cacheDisabled = cacheDisabled;
        this.dispatcher = new SerialExecutor();
        this.dataLock = dataLock;
        // initializing starts true so that every awaitInitialized call blocks until the first
        // setContent.
        synchronized (this.stateLock) {
            this.initializing = true;
        }
    }

    /**
     * A cached set is used only if caching is allowed and its label equals key; otherwise the
     * cache file is deleted, the store starts empty and the whole content becomes the action list.
     * For example, a cached [a, b] with content [b, c] gives actions [c, a with false].
     */
    final void setContent(List content, String key, boolean ignoreCache) {
        this.contentKey = key;
        ChangeRecord c = null;
        if (!ignoreCache && !this.cacheDisabled) {
            c = readCache();
        }
        int checksum = 0;
        PersistentWordSet store = null;
        if (c != null && key.equals(c.label)) {
            store = c.wordSet;
            checksum = c.checksum;
        }
        List actions = null;
        if (store == null) {
            store = PersistentWordSet.empty();
            this.fileManager.delete(this.fileName);
            actions = content;
        } else {
            actions = CachedWordList.diffActions(content, store);
        }
        // Publishes the four fields in one dataLock section so readers never see a store paired
        // with another content's actions.
        synchronized (this.dataLock) {
            this.acceptedChecksum = checksum;
            this.acceptedStore = store;
            this.fullList = content;
            this.acceptedList = actions;
        }
        // Only the first call flips the flags and wakes the waiters; later calls just replace the
        // data.
        synchronized (this.stateLock) {
            if (!this.initialized) {
                this.initializing = false;
                this.initialized = true;
                this.stateLock.notifyAll();
            }
        }
    }

    /**
     * Queues the update on the same dispatcher that acceptChanges uses, instead of applying it on
     * the calling thread.
     */
    final void postUpdate(List actions) {
        this.dispatcher.execute(new SetContentTask(this, actions));
    }

    /**
     * True when nothing is pending and either there is content but no accepted set, or the diff is
     * longer than the content itself. For example, 3 words whose diff holds 2 new actions and 3
     * leftover entries give 5 > 3, so a full update is needed.
     */
    @Override
    public final boolean fullUpdateRequired() {
        this.awaitInitialized();
        synchronized (this.dataLock) {
            return !this.hasPending
                    && (this.acceptedStore.isEmpty() && !this.fullList.isEmpty() || this.acceptedList
                            .size() > this.fullList.size());
        }
    }

    @Override
    public final int getAcceptedChecksum() {
        this.awaitInitialized();
        synchronized (this.dataLock) {
            return this.acceptedChecksum;
        }
    }

    @Override
    public final WordList.WordIterator getFullIterator() {
        return this.createIterator(true);
    }

    @Override
    public final WordList.WordIterator getModifiedIterator() {
        return this.createIterator(false);
    }

    /**
     * The full branch pairs the content with an empty store so that every word is treated as new;
     * an empty full list falls through to the pending or accepted choice. Each call replaces
     * currentIterator, so acceptChanges rejects any earlier iterator.
     */
    private WordList.WordIterator createIterator(boolean full) {
        this.awaitInitialized();
        synchronized (this.dataLock) {
            if (full && !this.fullList.isEmpty()) {
                PersistentWordSet fakeStore = PersistentWordSet.empty();
                this.currentIterator = new EditableWordIterator(this, fakeStore, this.fullList);
            } else if (this.hasPending) {
                this.currentIterator = new EditableWordIterator(this, this.pendingStore,
                        this.pendingList);
            } else {
                this.currentIterator = new EditableWordIterator(this, this.acceptedStore,
                        this.acceptedList);
            }
            return this.currentIterator;
        }
    }

    /**
     * Waits on stateLock while initialization is in progress, looping again after an interrupt
     * instead of giving up. If the list is neither initialized nor initializing, it logs and
     * returns without waiting.
     */
    private void awaitInitialized() {
        synchronized (this.stateLock) {
            while (!this.initialized) {
                if (this.initializing) {
                    try {
                        this.stateLock.wait();
                        continue;
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
                Logger.error(this, "Not initialized or initializing!");
                break;
            }
        }
    }

    /**
     * Each new action equal to a still-unmatched old entry cancels one occurrence of it; the rest
     * are kept in order. Each old entry left over is appended at the end as a WordAction for its
     * word with false. With new [a, a] and old [a], one a is cancelled and one is kept. An empty
     * old list returns newContent itself, not a copy.
     */
    static List diffActions(List newContent, List oldContent) {
        List actions;
        if (!oldContent.isEmpty()) {
            actions = new ArrayList();
            List unmatchedOld = new ArrayList(oldContent);
            Iterator iterator = newContent.iterator();
            while (iterator.hasNext()) {
                WordAction action = (WordAction) iterator.next();
                if (unmatchedOld.contains(action)) {
                    unmatchedOld.remove(action);
                    continue;
                }
                actions.add(action);
            }
            iterator = unmatchedOld.iterator();
            while (iterator.hasNext()) {
                WordAction leftover = (WordAction) iterator.next();
                actions.add(new WordAction(leftover.getWord(), false));
            }
        } else {
            actions = newContent;
        }
        return actions;
    }

    /**
     * Writes the version, label, checksum and word set in the order readCache expects. Returns
     * true only when all writes succeed, and false when no stream opens. The stream is closed
     * whether or not the writes succeeded.
     */
    private boolean saveToFile(ChangeRecord record) {
        boolean success = false;
        synchronized (this.dataLock) {
            new StringBuilder("Writing to file ").append(this.fileName);
            ObjectOutputStream stream = ContentManager.openWriteStream(this.fileManager,
                    this.fileName);
            if (stream != null) {
                try {
                    stream.writeInt(CachedWordList.fileVersion);
                    stream.writeUTF(record.label);
                    stream.writeInt(record.checksum);
                    WordAction.writeListTo(record.wordSet, stream);
                    new StringBuilder("Saved ").append(record.wordSet.size()).append(" items");
                    success = true;
                } catch (IOException e) {
                    Logger.error(this, "Error reading to file " + this.fileName, e);
                }
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    /**
     * Returns null when no stream opens, the version differs or reading fails; otherwise it
     * returns a record built from the label, checksum and set read back.
     */
    private ChangeRecord readCache() {
        ChangeRecord change = null;
        synchronized (this.dataLock) {
            PersistentWordSet store = null;
            String label = null;
            int checksum = 0;
            new StringBuilder("Reading from file ").append(this.fileName);
            ObjectInputStream stream = ContentManager.openReadStream(this.fileManager, this.fileName);
            if (stream != null) {
                try {
                    if (stream.readInt() == CachedWordList.fileVersion) {
                        label = stream.readUTF();
                        checksum = stream.readInt();
                        store = WordAction.readPersistentListFrom(stream);
                        new StringBuilder("Loaded ").append(store.size()).append(" items");
                    }
                } catch (IOException e) {
                    Logger.error(this, "Error reading from file " + this.fileName, e);
                }
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            if (store != null) {
                change = new ChangeRecord(store, checksum, label);
            }
        }
        return change;
    }
}
