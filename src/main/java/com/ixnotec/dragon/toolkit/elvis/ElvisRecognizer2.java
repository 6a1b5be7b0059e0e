package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.List;

/**
 * Recognizer operations over words, slots, grammars, audio samples and results. Success is
 * reported either as a boolean or as an int code, depending on the method.
 */
interface ElvisRecognizer2 {
    int addWord(Word word);

    boolean addWordToLexicon(String name, Word word);

    int addWordToSlot(String slot, Word word, boolean flag);

    int addWordSlot(WordSlot slot);

    boolean addGrammar(String name, Grammar grammar);

    boolean setGrammarEnabled(String name, boolean enabled);

    Grammar loadGrammar2(String name);

    boolean removeGrammar(String name);

    boolean unloadGrammar(String name);

    boolean activateGrammar(String name);

    boolean deactivateGrammar(String name);

    boolean isGrammarActive(String name);

    boolean addWords(List<BinFileEntry> words);

    boolean addWordsInRange(List<String> words, int start, int end);

    boolean removeWords(List<String> words);

    boolean commit();

    int recordSamples(short[] samples);

    int recordSamplesAt(short[] samples, long timestamp);

    int processSamples(short[] samples);

    boolean setListening(boolean listening);

    void reset();

    int startRecognition(String name, int first, int second, boolean firstFlag, boolean secondFlag);

    /**
     * This can yield a result without hypotheses, so callers should check the n-best list before
     * using it.
     */
    ElvisResult recognize(Grammar grammar);

    /**
     * This may return null; the stub always does.
     */
    ElvisResult waitForResult(boolean wait);

    boolean setOption(int option, int value, boolean flag, String text);

    int addTranscription(String first, String second, String third, int value);

    boolean addSlotWord(String slot, int id, String word);

    int getSlotCount();

    boolean removeSlotWord(String slot, int id, String word);

    boolean addSlotWordAdaptation(String name, boolean enabled);

    boolean isActive();

    boolean isInitialized();

    boolean isReady();

    boolean isLoaded();

    void setVerbose(boolean verbose);

    boolean setProperty(String key, String value);

    void release();

    int getStatus();
}
