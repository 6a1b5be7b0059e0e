package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.grammar.content.ContentManager;

import java.util.Iterator;

final class GrammarDepot$1 implements ContentManager.SyncListener {

    final int managerCount;
    final GrammarDepot	depot;

    GrammarDepot$1(GrammarDepot depot, int managerCount) {
        this.depot = depot;
        this.managerCount = managerCount;
    }

    @Override
    public final void onDone(ContentManager mgr) {
        // Counts onDone calls, not distinct managers, so a manager reporting twice counts twice.
        this.depot.initializedManagerCount++;
        if (this.depot.initializedManagerCount >= this.managerCount) {
            // Set before replaying so replayed requests upload instead of queueing back into the
            // list being iterated.
            this.depot.initialized = true;
            Iterator p = this.depot.pendingUploads.iterator();
            while (p.hasNext()) {
                GrammarDepot$PendingUpload pu = (GrammarDepot$PendingUpload) p.next();
                if (pu.name != null) {
                    this.depot.uploadServerWordList(pu.name, pu.services, pu.overwrite, pu.listener);
                } else {
                    this.depot.uploadServerWordLists(pu.services, pu.overwrite, pu.listener);
                }
            }
            // Later onDone calls find nothing left to replay.
            this.depot.pendingUploads.clear();
        }
    }
}
