/*
 * Counts finished content manager syncs on the shared depot counter, and once every manager has
 * reported, marks the depot initialized and replays its queued uploads in arrival order, then
 * empties the queue.
 */
package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.grammar.content.ContentManager;

import java.util.Iterator;

final class ManagerInitListener implements ContentManager.SyncListener {

    final int managerCount;
    final GrammarDepot	depot;

    ManagerInitListener(GrammarDepot depot, int managerCount) {
        this.depot = depot;
        this.managerCount = managerCount;
    }

    @Override
    public final void onDone(ContentManager mgr) {
        this.depot.initializedManagerCount++;
        if (this.depot.initializedManagerCount >= this.managerCount) {
            // This flag is set before the replay, because the upload methods re-queue any request
            // while the depot is still uninitialized.
            this.depot.initialized = true;
            Iterator p = this.depot.pendingUploads.iterator();
            while (p.hasNext()) {
                PendingUpload pu = (PendingUpload) p.next();
                if (pu.name != null) {
                    this.depot.uploadServerWordList(pu.name, pu.services, pu.overwrite, pu.listener);
                } else {
                    this.depot.uploadServerWordLists(pu.services, pu.overwrite, pu.listener);
                }
            }
            this.depot.pendingUploads.clear();
        }
    }
}
