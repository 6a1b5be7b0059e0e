/*
 * Walks a list of word actions, folding each one into a working copy of the original word set and
 * into a running checksum, then hands the result back to the owning CachedWordList. An action that
 * adds a word puts it into the set and adds the word's hash code to the checksum. An action that
 * removes a word takes it out only if it is present, and subtracts its hash code. The iterator can
 * be committed once, through acceptChanges or discardChanges; a second commit fails the state
 * check.
 */
package com.ixnotec.dragon.toolkit.grammar.content;

import collection.PersistentWordSet;

import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.Iterator;
import java.util.List;

/* package */final class EditableWordIterator implements WordList.WordIterator {
    final CachedWordList owner;
    private final Iterator iterator;
    private final List words;
    private int runningChecksum;
    private PersistentWordSet current;
    private final PersistentWordSet original;
    private final int count;
    private int consumed;
    private boolean finished;

    EditableWordIterator(CachedWordList owner, PersistentWordSet originalContent, List words) {
        this.owner = owner;
        this.words = words;
        this.original = originalContent;
        current = originalContent;
        consumed = 0;
        this.iterator = this.words.iterator();
        this.count = this.words.size();
    }
    
    @Override
    public final Object next() {
        final WordAction action = (WordAction) iterator.next();
        consumed++;
        if (action.isAdded()) {
            runningChecksum += action.getWord().hashCode();
            current = current.plus(action);
        } else {
            // The lookup uses an added-form copy because added words enter the set in that form
            // through plus; the checksum drops only when a word was actually removed, so removing
            // an absent word leaves it unchanged.
            final WordAction clone = new WordAction(action.getWord(), true);
            if (current.contains(clone)) {
                current = current.minus(clone);
                runningChecksum -= action.getWord().hashCode();
            }
        }
        return action;
    }

    private void commit(boolean acceptPartial) {
        Preconditions.checkState(this, !finished);
        finished = true;
        // null in place of the edited set means the edits are not kept. What the full content
        // still lacks against the edited set stays pending.
        CachedWordList.acceptChanges(owner, this, owner.fullList, acceptPartial ? current : null, getChecksum());
    }

    @Override
    public final void acceptChanges() {
        // Accepting before any action was consumed is handled like discarding: null is passed
        // instead of the edited set.
        commit(consumed > 0);       
    }

    @Override
    public final void discardChanges() {
        commit(false);
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final void remove() { }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final int getChecksum() {
        return runningChecksum;
    }
}
