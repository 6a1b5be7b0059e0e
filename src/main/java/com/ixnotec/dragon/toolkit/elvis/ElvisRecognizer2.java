/*
 * Declares the package-private contract for a speech recognizer as a set of operations: creating
 * and destroying it, editing grammars, word classes, constraints and transitions, adaptation,
 * wakeup and endpointing modes, logging, and feeding audio as arrays of 16-bit samples. Outcomes
 * come back as boolean or int status values, or as ElvisResult and Grammar objects.
 * StubElvisRecognizer implements it with fixed values and one listening flag.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.List;

/**
 * Package-private, so only classes in this package can name or implement it.
 */
interface ElvisRecognizer2 {
    int addExternalPronunciation(Word word);

    boolean removeWordClassMember(String className, Word word);

    int addWordClassMember(String className, Word word, boolean isCopy);

    int addWordClass(WordSlot slot);

    boolean saveGrammar(String name, Grammar grammar);

    boolean clearAdaptation(String fileName, boolean resetFlag);

    Grammar loadGrammar(String name);

    boolean deleteConstraint(String name);

    boolean checkAdaptationStatus(String fileName);

    boolean startAdaptation(String phrase);

    boolean loadAdaptation(String name);

    boolean checkWakeupPhrase(String phrase);

    boolean listBinFiles(List<BinFileEntry> binFiles);

    boolean startWakeupMode(List<String> phrases, int halflife, int offset);

    boolean startRecognizing(List<String> constraints);

    boolean processAdaptation();

    /**
     * Samples are signed 16-bit values; the int returned is a status code, which
     * StubElvisRecognizer sets to 1 while listening and 2 otherwise.
     */
    int processAudio(short[] samples);

    int processWakeupAudio(short[] samples, long timestamp);

    int processEndpointingAudio(short[] samples);

    /**
     * The listening argument is separate from any state the implementation holds;
     * StubElvisRecognizer ignores it.
     */
    boolean stopRecognizing(boolean listening);

    void destroyElvis();

    int addConstraint(String constraintId, int userId, int priority, boolean buffer, boolean verbose);

    /**
     * Takes the grammar the result is read against; StubElvisRecognizer returns an empty result
     * whatever grammar is passed.
     */
    ElvisResult getResult(Grammar grammar);

    ElvisResult getWakeupResult(boolean moreToCome);

    boolean startEndpointing(int initialTimer, int continuousTimer, boolean multipleResults, String pcmSource);

    int addTransition(String constraintId, String fromSlot, String toSlot, int probability);

    boolean createElvis(String language, int sampleRate, String binFile);

    int getSoundLevel();

    boolean enableRecognitionLogging(String logFileName, int logConfig, String logControl);

    boolean endAdaptationSession(String fileName, boolean killFlag);

    boolean clearConstraints();

    boolean stopEndpointing();

    boolean isReady();

    boolean stopWakeupMode();

    void setVerbose(boolean verbose);

    boolean copyDumpFiles(String destination, String prefix);

    void releaseUnusedMemory();

    int getRecognitionLoggingStatus();
}
