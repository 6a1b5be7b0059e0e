package com.ixnotec.dragon.toolkit.grammar;

import java.util.Iterator;

/**
 * Custom word data source.
 * 
 */
public abstract class WordList {
    /**
     * Word iterator. Previously returned words must be accepted or discarded before they can be
     * retrieved again.
     */
    public interface WordIterator extends Iterator {
        /**
         * Accepts changes made up to this point in the iteration.
         */
        public void acceptChanges();

        /**
         * Discards changes made up to this point in the iteration.
         */
        public void discardChanges();

        /**
         * Gets the number of items remaining in this iterator.
         * 
         * @return The number of items remaining.
         */
        public int getCount();

        /**
         * Gets a checksum which represents all of the elements that are remaining in this
         * iterator.
         * 
         * @return The checksum.
         */
        public int getChecksum();
    }

    /**
     * Gets the checksum accepted during the update process.
     * 
     * @return The accepted checksum.
     * @see getFullIterator
     * @see getModifiedIterator
     * @see fullUpdateRequired
     */
    public abstract int getAcceptedChecksum();

    /**
     * Gets a full {@link WordIterator}. This iterator should provide all of the words from this
     * source.
     * 
     * @return full iterator
     */
    public abstract WordIterator getFullIterator();

    /**
     * Gets a modified {@link WordIterator}. This iterator should provide all of the words from this
     * source that have been modified since the last checksum that was accepted.
     * 
     * @return modified iterator
     */
    public abstract WordIterator getModifiedIterator();

    /**
     * Whether this data source requires a full update the next iteration. Returning true means
     * getFullIterator() should be used for the iteration instead of getModifiedIterator().
     * 
     * @return true if a full update is required, false if an incremental update is acceptable
     * @see com.ixnotec.dragon.toolkit.grammar.WordList#getModifiedIterator()
     * @see com.ixnotec.dragon.toolkit.grammar.WordList#getFullIterator()
     */
    public abstract boolean fullUpdateRequired();
}
