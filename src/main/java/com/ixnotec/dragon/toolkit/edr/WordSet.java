package com.ixnotec.dragon.toolkit.edr;

/**
 * A named set of words of a user vocabulary.
 */
public abstract class WordSet {
    public abstract String getId();
}
