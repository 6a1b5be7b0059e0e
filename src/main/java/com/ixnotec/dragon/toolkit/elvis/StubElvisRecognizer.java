package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * This recognizer performs no recognition and returns fixed values. Its only state is the
 * listening flag, which changes what processAudio returns.
 */
final class StubElvisRecognizer implements ElvisRecognizer2 {
    private boolean listening = false;

    StubElvisRecognizer() {
    }

    @Override
    public final int addExternalPronunciation(Word word) {
        return 0;
    }

    @Override
    public final boolean removeWordClassMember(String name, Word word) {
        return true;
    }

    @Override
    public final int addWordClassMember(String slot, Word word, boolean flag) {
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
    public final boolean clearAdaptation(String name, boolean enabled) {
        return false;
    }

    @Override
    public final Grammar loadGrammar(String name) {
        // Returns a new empty Grammar on each call, never null.
        return new Grammar();
    }

    @Override
    public final boolean deleteConstraint(String name) {
        return false;
    }

    @Override
    public final boolean checkAdaptationStatus(String name) {
        return false;
    }

    @Override
    public final boolean startAdaptation(String name) {
        // Setting the flag here makes later processAudio calls return 1.
        this.listening = true;
        return true;
    }

    @Override
    public final boolean loadAdaptation(String name) {
        return true;
    }

    @Override
    public final boolean checkWakeupPhrase(String name) {
        return false;
    }

    @Override
    public final boolean listBinFiles(List<BinFileEntry> words) {
        return true;
    }

    @Override
    public final boolean startWakeupMode(List<String> words, int start, int end) {
        return true;
    }

    @Override
    public final boolean startRecognizing(List<String> words) {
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
        return 0;
    }

    @Override
    public final int processEndpointingAudio(short[] samples) {
        return 0;
    }

    @Override
    public final boolean stopRecognizing(boolean listening) {
        this.listening = false;
        return true;
    }

    @Override
    public final void destroyElvis() {
    }

    @Override
    public final int addConstraint(String name, int first, int second, boolean firstFlag, boolean secondFlag) {
        return 0;
    }

    @Override
    public final ElvisResult getResult(Grammar grammar) {
        // Every call gets a fresh result with an empty n-best list, -1 markers and a null last
        // argument, so callers see no hypotheses rather than null.
        return new ElvisResult(new ElvisNbestList(new ArrayList(0)), -1, -1L, -1L, 0, null);
    }

    @Override
    public final ElvisResult getWakeupResult(boolean wait) {
        // Always null, so callers need a null check.
        return null;
    }

    @Override
    public final boolean startEndpointing(int option, int value, boolean flag, String text) {
        return true;
    }

    @Override
    public final int addTransition(String first, String second, String third, int value) {
        return 0;
    }

    @Override
    public final boolean createElvis(String slot, int id, String word) {
        return true;
    }

    @Override
    public final int getSoundLevel() {
        return 0;
    }

    @Override
    public final boolean enableRecognitionLogging(String slot, int id, String word) {
        return false;
    }

    @Override
    public final boolean endAdaptationSession(String name, boolean enabled) {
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
    public final boolean copyDumpFiles(String key, String value) {
        return false;
    }

    @Override
    public final void releaseUnusedMemory() {
    }

    @Override
    public final int getRecognitionLoggingStatus() {
        return 0;
    }
}
