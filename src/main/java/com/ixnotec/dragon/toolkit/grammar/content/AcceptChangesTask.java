/*
 * Commits a pending edit of a CachedWordList as a Runnable. Under the owner's data lock it records
 * the new checksum and accepted set, rebuilds the accepted list from the full list, and clears all
 * pending state. It then builds a change record and saves it outside the lock. If nothing is
 * pending when it runs, it logs an error and returns, so nothing is committed or saved.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import collection.PersistentWordSet;

import com.ixnotec.dragon.toolkit.util.Logger;

/* package */final class AcceptChangesTask implements Runnable {
    final CachedWordList owner;
    final int checksum;
    final PersistentWordSet acceptedSet;
    
    AcceptChangesTask(CachedWordList owner, int checksum, PersistentWordSet acceptedSet) {
        this.owner = owner;
        this.checksum = checksum;
        this.acceptedSet = acceptedSet;
    }
    
    @Override
    public final void run() {
        synchronized (owner.dataLock) {
            if (!owner.hasPending) {
                Logger.error(owner, "Accepting unexpectedly interrupted");
                return;
            }         
            // set the proper vars to indicate we've accepted the changes
            owner.acceptedChecksum = checksum;
            owner.acceptedStore = acceptedSet;
            owner.acceptedList = CachedWordList.diffActions(owner.fullList, owner.acceptedStore);

            CachedWordList.clearPendingStore(owner);
            CachedWordList.clearPendingList(owner);
            CachedWordList.clearHasPending(owner);
        }
        
        // The save runs after the synchronized block ends, so writing the record never holds
        // dataLock.
        final ChangeRecord record = new ChangeRecord(acceptedSet, checksum, owner.contentKey);
        CachedWordList.saveChanges(owner, record);
    }
}
