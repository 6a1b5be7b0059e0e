/*
 * Holds an accepted word set with its checksum and a label; AcceptChangesTask fills the label from
 * the owner's contentKey.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import collection.PersistentWordSet;

/* package */final class ChangeRecord {
    final PersistentWordSet wordSet;
    final int checksum;
    final String label;
    
    ChangeRecord(PersistentWordSet wordSet, int checksum, String label) {
        this.wordSet = wordSet;
        this.checksum = checksum;
        this.label = label;
    }
}
