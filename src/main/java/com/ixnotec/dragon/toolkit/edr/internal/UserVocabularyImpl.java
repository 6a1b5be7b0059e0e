package com.ixnotec.dragon.toolkit.edr.internal;

import com.ixnotec.dragon.toolkit.edr.UserVocabulary;
import com.ixnotec.dragon.toolkit.edr.WordSet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the word sets of a user vocabulary.
 * 
 */
public final class UserVocabularyImpl extends UserVocabulary {
    private ArrayList wordSets = new ArrayList();

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.UserVocabulary#addWordSet(com.ixnotec.dragon.toolkit.edr.WordSet)
     */
    @Override
    public final void addWordSet(WordSet wordSet) {
        // Null word sets are silently ignored, so the list holds only non-null entries.
        if (wordSet != null) {
            wordSets.add(wordSet);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.UserVocabulary#clearWordSets()
     */
    @Override
    public final void clearWordSets() {
        wordSets.clear();
    }

    /**
     * 
     * @return a copy of the list of word sets
     */
    public final List getWordSets() {
        // This is a shallow copy. The caller may change the list, but the WordSet objects are
        // shared.
        return (List)this.wordSets.clone();
    }
}
