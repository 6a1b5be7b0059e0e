package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.List;

/**
 * Recognizer operations over words, slots, grammars, audio samples and results. Success is
 * reported either as a boolean or as an int code, depending on the method.
 */
interface ElvisRecognizer2 {
    int addExternalPronunciation(Word word);

    boolean removeWordClassMember(String name, Word word);

    int addWordClassMember(String slot, Word word, boolean flag);

    int addWordClass(WordSlot slot);

    boolean saveGrammar(String name, Grammar grammar);

    boolean clearAdaptation(String name, boolean enabled);

    Grammar loadGrammar(String name);

    boolean deleteConstraint(String name);

    boolean checkAdaptationStatus(String name);

    boolean startAdaptation(String name);

    boolean loadAdaptation(String name);

    boolean checkWakeupPhrase(String name);

    boolean listBinFiles(List<BinFileEntry> words);

    boolean startWakeupMode(List<String> words, int start, int end);

    boolean startRecognizing(List<String> words);

    boolean processAdaptation();

    int processAudio(short[] samples);

    int processWakeupAudio(short[] samples, long timestamp);

    int processEndpointingAudio(short[] samples);

    boolean stopRecognizing(boolean listening);

    void destroyElvis();

    int addConstraint(String name, int first, int second, boolean firstFlag, boolean secondFlag);

    /**
     * This can yield a result without hypotheses, so callers should check the n-best list before
     * using it.
     */
    ElvisResult getResult(Grammar grammar);

    /**
     * This may return null; the stub always does.
     */
    ElvisResult getWakeupResult(boolean wait);

    boolean startEndpointing(int option, int value, boolean flag, String text);

    int addTransition(String first, String second, String third, int value);

    boolean createElvis(String slot, int id, String word);

    int getSoundLevel();

    boolean enableRecognitionLogging(String slot, int id, String word);

    boolean endAdaptationSession(String name, boolean enabled);

    boolean clearConstraints();

    boolean stopEndpointing();

    boolean isReady();

    boolean stopWakeupMode();

    void setVerbose(boolean verbose);

    boolean copyDumpFiles(String key, String value);

    void releaseUnusedMemory();

    int getRecognitionLoggingStatus();
}
