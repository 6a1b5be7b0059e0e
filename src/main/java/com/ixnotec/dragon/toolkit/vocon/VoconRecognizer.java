/*
 * Declares the public contract for an on-device VoCon speech recognizer. It covers setup and
 * teardown, grammar and state handling (load, save, clear, rebuild, compile), several listening
 * modes (recognition, fuzzy match, timed, wakeup, seamless wakeup, speech detection) and their
 * stop and cancel calls. The static factories return a WorkerVoconRecognizer. Most methods take
 * one of the nested listener interfaces declared at the end as their callback.
 */
package com.ixnotec.dragon.toolkit.vocon;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;

import java.util.List;
import java.util.Map;

public abstract class VoconRecognizer extends LanguageEvent {

    /**
     * Adds no members to VoconLanguages. It only makes those languages reachable as
     * VoconRecognizer.Languages, and because it is final it cannot be subclassed.
     */
    public static final class Languages extends VoconLanguages {
    }

    /**
     * Set once when VoconRecognizer is initialized, copying the value
     * NativeVoconImpl.libraryLoaded has at that moment. It is a separate public non-final field,
     * so a later change to either field does not show up in the other.
     */
    public static boolean LOAD_NATIVE_LIBRARY_SUCCESS = NativeVoconImpl.libraryLoaded;

    /**
     * Callers receive only the abstract type, so the concrete worker class can change without
     * touching call sites. This overload passes no Handler, while the next one hands the given
     * Android Handler to the worker.
     */
    public static VoconRecognizer createVoconRecognizer(FileManager fileManager) {
        return new WorkerVoconRecognizer(fileManager);
    }

    public static VoconRecognizer createVoconRecognizer(FileManager fileManager, Handler handler) {
        return new WorkerVoconRecognizer(fileManager, handler);
    }

    public abstract List<String> getAvailableModels();

    public abstract List<String> getAvailableModels(VoconLanguage lang);

    public abstract void enableVerboseAndroidLogging(boolean enable);

    /**
     * This overload takes no listener and returns void, so it gives the caller no success flag.
     * The overload below reports one through InitializeListener.onLoaded.
     */
    public abstract void initialize(VoconConfig config, String ssl_certs_bundle_path);

    public abstract void initialize(VoconConfig config, String ssl_certs_bundle_path, InitializeListener listener);

    /**
     * The load calls and clearGrammar report through RebuildListener. Its onComplete gets the
     * resulting Grammar and a list of SkippedWord entries, and its onError gets a VoconError.
     */
    public abstract void loadState(RebuildListener listener);

    public abstract void loadGrammar(Grammar grammar, RebuildListener listener);

    public abstract void loadStateAndGrammar(Grammar grammar, RebuildListener listener);

    public abstract void saveState();

    public abstract void saveState(SaveListener listener);

    public abstract void loadResource(String construct, ResourceLoadListener listener);

    public abstract void releaseResource(String resourceId, ResourceReleaseListener listener);

    public abstract void release();

    public abstract void release(ReleaseListener releaseListener);

    public abstract void clearGrammar(RebuildListener rebuildListener);

    public abstract void cancelRebuild();

    public abstract void compileContext(List<Word> phrase, String constructInfo, CompileListener listener);

    public abstract void cancelCompilation();

    public abstract void checkWakeupPhrases(List<String> wakeupPhrases, WakeupCheckListener checkListener);

    /**
     * The rawtypes suppression is needed because audioParams is a raw Map. The overload below is
     * the same call without that map.
     */
    @SuppressWarnings("rawtypes")
    public abstract void startRecognition(AudioSource audioSource, Map audioParams, List<Word> vocabulary,
            final SpeechDetectionListener speechDetectionListener, final SignalListener signalListener,
            final ResultListener resultListener);

    public abstract void startRecognition(AudioSource audioSource, List<Word> vocabulary,
            final SpeechDetectionListener speechDetectionListener, final SignalListener signalListener,
            final ResultListener resultListener);

    public abstract void startFuzzyMatchRecognition(AudioSource audioSource, VoconContext context,
            final SpeechDetectionListener speechDetectionListener, final SignalListener signalListener,
            final ResultListener resultListener);

    public abstract void startTimedRecognitionMode(AudioSource audioSource, VoconContext context,
            final SpeechDetectionListener speechDetectionListener, final SignalListener signalListener,
            final ResultListener resultListener);

    /**
     * startWakeupMode comes in two shapes: a single timeOutMs, or the pair minAudioMs and
     * timeOutAudioMs. Each shape has a variant with and without a raw audioParams map.
     */
    @SuppressWarnings("rawtypes")
    public abstract void startWakeupMode(AudioSource audioSource, Map audioParams, List<String> wakeupPhrases,
            int timeOutMs, final ResultListener resultListener);

    public abstract void startWakeupMode(AudioSource audioSource, List<String> wakeupPhrases, int timeOutMs,
            final ResultListener resultListener);

    @SuppressWarnings("rawtypes")
    public abstract void startWakeupMode(AudioSource audioSource, Map audioParams, List<String> wakeupPhrases,
            int minAudioMs, int timeOutAudioMs, final ResultListener resultListener);

    public abstract void startWakeupMode(AudioSource audioSource, List<String> wakeupPhrases, int minAudioMs,
            int timeOutAudioMs, final ResultListener resultListener);

    @SuppressWarnings("rawtypes")
    public abstract void startSeamlessWakeupMode(AudioSource audioSource, Map audioParams,
            List<String> activationPhrases, int timeOutMs, final ResultListener recognitionListener);

    public abstract void startSeamlessWakeupMode(AudioSource audioSource, List<String> activationPhrases,
            int timeOutMs, final ResultListener recognitionListener);

    /**
     * The five startSpeechDetection overloads differ by an int detectionMode, a generateSignal
     * flag and an optional SignalListener. They take a SpeechDetectionListener instead of a
     * ResultListener.
     */
    public abstract void startSpeechDetection(AudioSource audioSource, int detectionMode,
            final SpeechDetectionListener speechDetectionListener);

    public abstract void startSpeechDetection(AudioSource audioSource, int detectionMode,
            final SpeechDetectionListener speechDetectionListener, final SignalListener signalListener);

    public abstract void startSpeechDetection(AudioSource audioSource, int detectionMode,
            final boolean generateSignal, final SpeechDetectionListener speechDetectionListener,
            final SignalListener signalListener);

    public abstract void startSpeechDetection(AudioSource audioSource,
            final SpeechDetectionListener speechDetectionListener);

    public abstract void startSpeechDetection(AudioSource audioSource, final boolean generateSignal,
            final SpeechDetectionListener speechDetectionListener);

    public abstract void stopListening();

    public abstract void cancelRecognition();

    public abstract void clean(List<String> urls, CleanListener cleanListener);

    public abstract void clean(String url, CleanListener cleanListener);

    public abstract void setCtxParams(Map<String, String> ctxParams);

    public abstract void setFxParams(Map<String, String> fxParams);

    /**
     * Failure arrives as success false, not as a VoconError. RebuildListener, CompileListener,
     * WakeupCheckListener and ResultListener do have an onError.
     */
    public interface InitializeListener {
        void onLoaded(VoconRecognizer recognizer, boolean success);
    }

    public interface RebuildListener {
        void onComplete(Grammar grammar, List<SkippedWord> list);

        void onError(VoconError error);

        /**
         * The package-private constructor means only code in this package builds these entries,
         * and nothing in this class changes the fields afterwards.
         */
        public static class SkippedWord {
            private String _slotId;
            private Word   _word;

            SkippedWord(String slotId, Word word) {
                this._slotId = slotId;
                this._word = word;
            }

            public String getSlotId() {
                return this._slotId;
            }

            public Word getWord() {
                return this._word;
            }
        }
    }

    public interface ReleaseListener {
        void onReleased(VoconRecognizer recognizer);
    }

    public interface SaveListener {
        void onSaved(VoconRecognizer recognizer, boolean success);
    }

    public interface ResourceLoadListener {
        void onLoaded(VoconRecognizer recognizer, boolean success);
    }

    public interface ResourceReleaseListener {
        void onReleased(VoconRecognizer recognizer);
    }

    public interface CleanListener {
        void onCleaned();
    }

    public interface CompileListener {
        void onComplete(String constructId);

        void onError(VoconError error);
    }

    public interface WakeupCheckListener {
        void onComplete(List<String> list);

        void onError(VoconError error);
    }

    public interface SignalListener {
        void onUpdate(float soundLevel);

        void onWarning(VoconWarning warning);
    }

    /**
     * The VoconResult may be of type NBEST, TABLE or UNKNOWN, so a handler should check
     * getResultType before calling a type-guarded getter.
     */
    public interface ResultListener {
        void onResult(VoconResult result);

        void onError(VoconError error);
    }
}
