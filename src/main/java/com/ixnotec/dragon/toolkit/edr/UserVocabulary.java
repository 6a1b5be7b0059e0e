package com.ixnotec.dragon.toolkit.edr;

/**
 * The word sets the dictation engine learns besides its own vocabulary.
 */
public abstract class UserVocabulary {
    public abstract void addWordSet(WordSet wordSet);

    public abstract void clearWordSets();
}
