/*
 * Under the owner's data lock, replaces the full content list and recomputes the accepted list
 * against the stored accepted set.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import java.util.List;

/* package */final class SetContentTask implements Runnable {
    final CachedWordList owner;
    final List content;   
    
    SetContentTask(CachedWordList owner, List content) {
        this.owner = owner;
        this.content = content;
    }
    
    @Override
    public final void run() {
        synchronized (owner.dataLock) {
            owner.fullList = content;
            owner.acceptedList = CachedWordList.diffActions(owner.fullList, owner.acceptedStore);
        }
        
    }
}
