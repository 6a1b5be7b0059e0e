/*
 * Collects one N-best entry's phrase, score and words through addWord, then turns them into an
 * ElvisNbestList.Entry with createRealEntry, so every addWord call must come before that
 * conversion.
 */
package com.ixnotec.dragon.toolkit.elvis;

import java.util.ArrayList;

class NbestEntryJni {

    final String phrase;
    final int score;
    private final ArrayList<ElvisNbestList.Entry.Word> words;

    NbestEntryJni(String phrase, int score) {
        this.phrase = phrase;
        this.score = score;
        this.words = new ArrayList<ElvisNbestList.Entry.Word>();
    }

    void addWord(String slot, String surfaceForm, String spokenForm, String fullPhrase, int[] wordIds, int wordScore) {
        this.words.add(new ElvisNbestList.Entry.Word(slot, surfaceForm, spokenForm, fullPhrase, wordIds, wordScore, false));
    }

    /**
     * Returns the internal list itself, so changes made through it also change what
     * createRealEntry later copies.
     */
    ArrayList<ElvisNbestList.Entry.Word> getWords() {
        return this.words;
    }

    ElvisNbestList.Entry createRealEntry(Grammar grammar) {
        ElvisNbestList.Entry entry = new ElvisNbestList.Entry(this.phrase, this.score);

        for(ElvisNbestList.Entry.Word word : this.words) {
            WordSlot slot = null;
            if(grammar != null) {
                slot = grammar.getWordSlotByName(word.wordSlot);
            }

            // A null grammar or a slot name missing from the grammar counts as non-generic, so
            // such words are added unchanged.
            boolean isGeneric = slot != null && slot.isGeneric();
            if(!isGeneric) {
                entry.addWord(word);
                continue;
            }

            // Words in generic slots are rebuilt from their text and ids only
            entry.addWord(new ElvisNbestList.Entry.Word(word.wordSlot, word.surfaceForm, word.spokenForm, word.fullPhrase, word.wordIds));
        }
        return entry;
    }
}
