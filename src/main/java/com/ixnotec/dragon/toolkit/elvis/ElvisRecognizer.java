/*
 * Declares the grammar-based local recognizer's API: listing installed models, initializing and
 * releasing the engine with a state file, saving and loading that state, building grammars of word
 * slots and constraints, and running recognition, wakeup phrase spotting, adaptation and speech
 * detection on an AudioSource. The factories choose the implementation from
 * NativeElvisImpl.native_elvis_available. Long operations answer through the nested listener
 * interfaces; RebuildTask and RecognitionTask, which work for an AbstractElvisRecognizer, make
 * those calls on its main handler and report failures as an ElvisError with one of its reason
 * codes.
 */
package com.ixnotec.dragon.toolkit.elvis;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioEnergyListener;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;

import java.util.List;

/**
 * The grammar-based local recognizer.
 */
public abstract class ElvisRecognizer extends LanguageEvent {

    /**
     * The languages the recognizer supports, with ALL_LANGUAGES listing them all.
     */
    public static final class Languages extends FileNameParts {
    }

    /**
     * A recognizer on the native engine, or on the stub engine when the native library is
     * missing. Engine calls run on a shared worker thread.
     */
    public static ElvisRecognizer createElvisRecognizer(FileManager fileManager) {
        return createElvisRecognizer(fileManager, null);
    }

    /**
     * Same as the single-argument factory, with engine calls on the given handler (null for the
     * shared worker thread).
     */
    public static ElvisRecognizer createElvisRecognizer(FileManager fileManager, Handler handler) {
        // The flag is read on each call, so the stub is returned whenever the native library is
        // unavailable, and fileManager and handler then go unused.
        if (!NativeElvisImpl.native_elvis_available) {
            return new DefaultElvisRecognizer();
        }
        // The handler is passed on unchanged, null included.
        return new WorkerThreadElvisRecognizer(fileManager, handler);
    }

    public abstract List getAvailableModels();

    public abstract List getAvailableModels(ElvisLanguage language);

    public abstract List getAvailableModels(int frequencyHz);

    public abstract void initialize(ElvisConfig config, String stateFileName);

    public abstract void initialize(ElvisConfig config, String stateFileName, InitializeListener listener);

    public abstract void release();

    public abstract void release(ReleaseListener listener);

    public abstract void saveState();

    public abstract void saveState(SaveListener listener);

    public abstract void loadState(RebuildListener listener);

    public abstract void loadStateAndGrammar(Grammar grammar, RebuildListener listener);

    public abstract void loadGrammar(Grammar grammar, RebuildListener listener);

    public abstract void clearGrammar(RebuildListener listener);

    public abstract void cancelRebuild();

    public abstract Constraint findConstraint(String name);

    public abstract WordSlot findWordSlot(String name);

    public abstract void setActiveConstraints(List constraints);

    public abstract void setActiveConstraintNames(List constraintNames);

    public abstract void setCustomPronunciations(List words);

    public abstract void setWakeupPhrases(List wakeupPhrases);

    public abstract void setWakeupPenalty(int penalty);

    /**
     * The recognition, wakeup and adaptation overloads add optional inputs; RecognitionTask copies
     * constraint and phrase lists when a task starts, so changes made to a list after the call do
     * not reach the engine for that task.
     */
    public abstract void startRecognition(AudioSource audioSource, SpeechDetectionListener speechListener,
            ResultListener resultListener);

    public abstract void startRecognition(AudioSource audioSource, List constraintNames,
            SpeechDetectionListener speechListener, ResultListener resultListener);

    public abstract void startRecognition(AudioSource audioSource, List constraintNames,
            SpeechDetectionListener speechListener, AudioEnergyListener energyListener, ResultListener resultListener);

    public abstract void startWakeupMode(AudioSource audioSource, ResultListener resultListener);

    public abstract void startWakeupMode(AudioSource audioSource, List wakeupPhrases, ResultListener resultListener);

    public abstract void startWakeupMode(AudioSource audioSource, List wakeupPhrases, int wakeupPenalty,
            ResultListener resultListener);

    public abstract void startWakeupMode(AudioSource audioSource, List wakeupPhrases, int wakeupPenalty,
            int pauseDurationMs, ResultListener resultListener);

    public abstract void startSeamlessWakeupMode(AudioSource audioSource, List wakeupPhrases, int wakeupPenalty,
            ResultListener resultListener);

    public abstract void checkWakeupPhrases(List wakeupPhrases, WakeupCheckListener listener);

    public abstract void startAdaptation(AudioSource audioSource, String referenceText, boolean stopOnRecognition,
            SpeechDetectionListener speechListener, AdaptationStepListener stepListener);

    public abstract void startAdaptation(AudioSource audioSource, String referenceText, boolean stopOnRecognition,
            SpeechDetectionListener speechListener, AudioEnergyListener energyListener,
            AdaptationStepListener stepListener);

    public abstract void abortAdaptation();

    public abstract void clearAdaptation(AdaptationStepListener listener);

    public abstract void clearAdaptation(boolean allModels, AdaptationStepListener listener);

    public abstract void checkAdaptationStatus(AdaptationCheckListener listener);

    /**
     * The speech detection overloads differ in the silence and ignore durations and in
     * endOfSilence; RecognitionTask gives the engine the ignore duration before the silence
     * duration and negates endOfSilence.
     */
    public abstract void startSpeechDetection(AudioSource audioSource, SpeechDetectionListener speechListener);

    public abstract void startSpeechDetection(AudioSource audioSource, boolean longSpeechSilence,
            SpeechDetectionListener speechListener);

    public abstract void startSpeechDetection(AudioSource audioSource, int silenceDurationMs,
            SpeechDetectionListener speechListener);

    public abstract void startSpeechDetection(AudioSource audioSource, int silenceDurationMs,
            SpeechDetectionListener speechListener, AudioEnergyListener energyListener);

    public abstract void startSpeechDetection(AudioSource audioSource, int silenceDurationMs, int ignoreDurationMs,
            boolean endOfSilence, SpeechDetectionListener speechListener, AudioEnergyListener energyListener);

    public abstract void stopListening();

    public abstract void cancelRecognition();

    public abstract void enableRecognitionLogging(String baseLogFileName, String logFileSuffix, int moduleNames);

    public abstract void enableRecognitionLogging(String baseLogFileName, String logFileSuffix, int moduleNames,
            String options);

    public abstract int getRecognitionLoggingStatus();

    public abstract void enableVerboseAndroidLogging(boolean enabled);

    public interface InitializeListener {
        void onLoaded(ElvisRecognizer recognizer, boolean success);
    }

    public interface ReleaseListener {
        void onReleased(ElvisRecognizer recognizer);
    }

    public interface SaveListener {
        void onSaved(ElvisRecognizer recognizer, boolean success);
    }

    /**
     * A rebuild run by RebuildTask ends in one onComplete or one onError, and in neither when it
     * was cancelled; both arrive on the recognizer's main handler.
     */
    public interface RebuildListener {
        /**
         * list carries the words that were skipped during the rebuild, each with the slot it
         * belonged to.
         */
        void onComplete(Grammar grammar, List<SkippedWord> list);

        /**
         * Receives REBUILD_FAILED when the engine is not ready, cannot clear its constraints, or
         * rejects a slot, word, constraint or transition.
         */
        void onError(ElvisError error);

        /**
         * Read-only pair of a slot id and a word the engine had no pronunciation for.
         */
        public static class SkippedWord {
            /**
             * The id of the slot whose word list held the word.
             */
            private final String slotId;
            private final Word word;

            /**
             * Built in this package only; RebuildTask makes one for each word the engine answers
             * with code 1, and the rebuild continues.
             */
            SkippedWord(String slotId, Word word) {
                this.slotId = slotId;
                this.word = word;
            }

            public String getSlotId() {
                return slotId;
            }

            public Word getWord() {
                return word;
            }
        }
    }

    /**
     * RecognitionTask sends here the outcome of a recognition or wakeup: onResult with the
     * engine's result, or onError with NO_RESULT when the engine gave none.
     */
    public interface ResultListener {
        void onResult(ElvisResult result);

        /**
         * Also gets START_FAILED or PROCESSING_FAILED; when a task has both this and an adaptation
         * step listener, only this one hears the error.
         */
        void onError(ElvisError error);
    }

    public interface WakeupCheckListener {
        /** list holds the phrases the engine can spot, in the order given. */
        void onComplete(List<String> list);

        void onError(ElvisError error);
    }

    public interface AdaptationCheckListener {
        void onComplete(boolean adapted);
    }

    /**
     * Hears adaptation steps; each end of speech is processed as one step.
     */
    public interface AdaptationStepListener {
        /**
         * success false ends the adaptation and discards its session; true either restarts
         * adaptation on the same reference text or, with stopOnRecognition, ends it and keeps it.
         */
        void onStepComplete(boolean success);

        /**
         * Gets START_FAILED or PROCESSING_FAILED only when the task has no result listener.
         */
        void onError(ElvisError error);
    }
}
