package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * This recognizer performs no recognition and returns fixed values. Its only state is the
 * listening flag, which changes what recordSamples returns.
 */
final class StubElvisRecognizer implements ElvisRecognizer2 {
    private boolean listening = false;

    StubElvisRecognizer() {
    }

    @Override
    public final int addWord(Word word) {
        return 0;
    }

    @Override
    public final boolean addWordToLexicon(String name, Word word) {
        return true;
    }

    @Override
    public final int addWordToSlot(String slot, Word word, boolean flag) {
        return 0;
    }

    @Override
    public final int addWordSlot(WordSlot slot) {
        return 0;
    }

    @Override
    public final boolean addGrammar(String name, Grammar grammar) {
        return true;
    }

    @Override
    public final boolean setGrammarEnabled(String name, boolean enabled) {
        return false;
    }

    @Override
    public final Grammar loadGrammar2(String name) {
        // Returns a new empty Grammar on each call, never null.
        return new Grammar();
    }

    @Override
    public final boolean removeGrammar(String name) {
        return false;
    }

    @Override
    public final boolean unloadGrammar(String name) {
        return false;
    }

    @Override
    public final boolean activateGrammar(String name) {
        // Setting the flag here makes later recordSamples calls return 1.
        this.listening = true;
        return true;
    }

    @Override
    public final boolean deactivateGrammar(String name) {
        return true;
    }

    @Override
    public final boolean isGrammarActive(String name) {
        return false;
    }

    @Override
    public final boolean addWords(List<BinFileEntry> words) {
        return true;
    }

    @Override
    public final boolean addWordsInRange(List<String> words, int start, int end) {
        return true;
    }

    @Override
    public final boolean removeWords(List<String> words) {
        // Sets the same flag as activateGrammar.
        this.listening = true;
        return true;
    }

    @Override
    public final boolean commit() {
        return true;
    }

    /**
     * Throws NullPointerException for a null array. Returns 1 after activateGrammar or
     * removeWords, and 2 before either or after setListening.
     */
    @Override
    public final int recordSamples(short[] samples) {
        new StringBuilder("Recorded ").append(samples.length).append(" shorts");
        return this.listening ? 1 : 2;
    }

    @Override
    public final int recordSamplesAt(short[] samples, long timestamp) {
        return 0;
    }

    @Override
    public final int processSamples(short[] samples) {
        return 0;
    }

    @Override
    public final boolean setListening(boolean listening) {
        this.listening = false;
        return true;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final int startRecognition(String name, int first, int second, boolean firstFlag, boolean secondFlag) {
        return 0;
    }

    @Override
    public final ElvisResult recognize(Grammar grammar) {
        // Every call gets a fresh result with an empty n-best list, -1 markers and a null last
        // argument, so callers see no hypotheses rather than null.
        return new ElvisResult(new ElvisNbestList(new ArrayList(0)), -1, -1L, -1L, 0, null);
    }

    @Override
    public final ElvisResult waitForResult(boolean wait) {
        // Always null, so callers need a null check.
        return null;
    }

    @Override
    public final boolean setOption(int option, int value, boolean flag, String text) {
        return true;
    }

    @Override
    public final int addTranscription(String first, String second, String third, int value) {
        return 0;
    }

    @Override
    public final boolean addSlotWord(String slot, int id, String word) {
        return true;
    }

    @Override
    public final int getSlotCount() {
        return 0;
    }

    @Override
    public final boolean removeSlotWord(String slot, int id, String word) {
        return false;
    }

    @Override
    public final boolean addSlotWordAdaptation(String name, boolean enabled) {
        return true;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isLoaded() {
        return true;
    }

    @Override
    public final void setVerbose(boolean verbose) {
    }

    @Override
    public final boolean setProperty(String key, String value) {
        return false;
    }

    @Override
    public final void release() {
    }

    @Override
    public final int getStatus() {
        return 0;
    }
}
