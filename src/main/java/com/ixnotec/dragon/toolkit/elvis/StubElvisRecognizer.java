/*
 * Implements ElvisRecognizer2 without doing any recognition: every method returns a constant,
 * builds an empty object or does nothing, apart from the three that read or write the listening
 * flag. startAdaptation and startRecognizing set it, stopRecognizing clears it, and processAudio
 * reports it. Of the boolean methods, seven return false and the rest return true. No call order
 * is enforced, so any method may be called at any time, including before createElvis or after
 * destroyElvis.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * This recognizer performs no recognition and returns fixed values. Its only state is the
 * listening flag, which changes what processAudio returns.
 */
final class StubElvisRecognizer implements ElvisRecognizer2 {
    /**
     * Starts false, so processAudio returns 2 until a start call. The field is neither volatile
     * nor guarded by a lock, so updates made on one thread are not guaranteed to be seen on
     * another.
     */
    private boolean listening = false;

    StubElvisRecognizer() {
    }

    @Override
    public final int addExternalPronunciation(Word word) {
        return 0;
    }

    @Override
    public final boolean removeWordClassMember(String className, Word word) {
        return true;
    }

    @Override
    public final int addWordClassMember(String className, Word word, boolean isCopy) {
        return 0;
    }

    @Override
    public final int addWordClass(WordSlot slot) {
        return 0;
    }

    @Override
    public final boolean saveGrammar(String name, Grammar grammar) {
        return true;
    }

    @Override
    public final boolean clearAdaptation(String fileName, boolean resetFlag) {
        return false;
    }

    @Override
    public final Grammar loadGrammar(String name) {
        // Builds a fresh Grammar on each call and ignores the name, so a grammar earlier passed to
        // saveGrammar is never handed back.
        return new Grammar();
    }

    @Override
    public final boolean deleteConstraint(String name) {
        return false;
    }

    @Override
    public final boolean checkAdaptationStatus(String fileName) {
        return false;
    }

    @Override
    public final boolean startAdaptation(String phrase) {
        // Setting the flag here makes later processAudio calls return 1.
        this.listening = true;
        return true;
    }

    @Override
    public final boolean loadAdaptation(String name) {
        return true;
    }

    @Override
    public final boolean checkWakeupPhrase(String phrase) {
        return false;
    }

    @Override
    public final boolean listBinFiles(List<BinFileEntry> binFiles) {
        // Leaves the caller's list as it was and still reports success, so a caller looping over
        // it finds no entries it did not add itself.
        return true;
    }

    @Override
    public final boolean startWakeupMode(List<String> phrases, int halflife, int offset) {
        return true;
    }

    @Override
    public final boolean startRecognizing(List<String> constraints) {
        // Sets the same flag as startAdaptation.
        this.listening = true;
        return true;
    }

    @Override
    public final boolean processAdaptation() {
        return true;
    }

    /**
     * Throws NullPointerException for a null array. Returns 1 after startAdaptation or
     * startRecognizing, and 2 before either or after stopRecognizing.
     */
    @Override
    public final int processAudio(short[] samples) {
        new StringBuilder("Recorded ").append(samples.length).append(" shorts");
        return this.listening ? 1 : 2;
    }

    @Override
    public final int processWakeupAudio(short[] samples, long timestamp) {
        // Returns 0 whatever the flag holds and whether or not startWakeupMode was called; the
        // timestamp is ignored.
        return 0;
    }

    @Override
    public final int processEndpointingAudio(short[] samples) {
        return 0;
    }

    @Override
    public final boolean stopRecognizing(boolean listening) {
        // Clears the flag whatever the argument says. The parameter shares the field's name, so
        // the this. prefix is what reaches the field.
        this.listening = false;
        return true;
    }

    @Override
    public final void destroyElvis() {
    }

    @Override
    public final int addConstraint(String constraintId, int userId, int priority, boolean buffer, boolean verbose) {
        return 0;
    }

    @Override
    public final ElvisResult getResult(Grammar grammar) {
        // Builds a new result on each call, with an empty n-best list, -1 for the int and both
        // long arguments, 0 for the next one and null for the last. The grammar argument is
        // ignored.
        return new ElvisResult(new ElvisNbestList(new ArrayList(0)), -1, -1L, -1L, 0, null);
    }

    @Override
    public final ElvisResult getWakeupResult(boolean moreToCome) {
        // Returns null instead of an empty result, so callers must check for null here, unlike
        // with getResult.
        return null;
    }

    @Override
    public final boolean startEndpointing(int initialTimer, int continuousTimer, boolean multipleResults, String pcmSource) {
        return true;
    }

    @Override
    public final int addTransition(String constraintId, String fromSlot, String toSlot, int probability) {
        return 0;
    }

    @Override
    public final boolean createElvis(String language, int sampleRate, String binFile) {
        // Reports success without looking at the language, sample rate or file name, and changes
        // no state.
        return true;
    }

    @Override
    public final int getSoundLevel() {
        return 0;
    }

    @Override
    public final boolean enableRecognitionLogging(String logFileName, int logConfig, String logControl) {
        return false;
    }

    @Override
    public final boolean endAdaptationSession(String fileName, boolean killFlag) {
        return true;
    }

    @Override
    public final boolean clearConstraints() {
        return false;
    }

    @Override
    public final boolean stopEndpointing() {
        return true;
    }

    @Override
    public final boolean isReady() {
        // Returns true in every state, including before createElvis and after destroyElvis.
        return true;
    }

    @Override
    public final boolean stopWakeupMode() {
        return true;
    }

    @Override
    public final void setVerbose(boolean verbose) {
    }

    @Override
    public final boolean copyDumpFiles(String destination, String prefix) {
        return false;
    }

    @Override
    public final void releaseUnusedMemory() {
    }

    @Override
    public final int getRecognitionLoggingStatus() {
        // A fixed 0, whether or not enableRecognitionLogging was called; that method returns false
        // in this class.
        return 0;
    }
}
