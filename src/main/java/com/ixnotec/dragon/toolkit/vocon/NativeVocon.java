package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;

import java.util.List;
import java.util.Map;

/**
 * Operations on the recognition engine: contexts, grammars, dynamic slots, parameters and
 * recognition runs, each addressed by string ids.
 */
interface NativeVocon {

    public class WakeupMode {
    }

    /**
     * Outcome of loading or activating a context. WARNING is a separate level between OK and
     * FATAL.
     */
    public enum ContextError {
        OK,
        WARNING,
        FATAL
    }

    /**
     * Callbacks for one recognition run. The engine pulls audio from the listener through
     * onHasAudioChunk and onGetAudioChunk instead of having it pushed.
     */
    public interface RecognitionListener {
        void onCanceled();

        void onEndOfSpeech();

        AudioChunk onGetAudioChunk(int index);

        boolean onHasAudioChunk();

        void onRecognitionResult(String result);

        void onSignalUpdate(int level);

        void onSignalWarning(int warning);

        void onStartAudioPull();

        void onStartOfSpeech();

        void onStopAudioPull();
    }

    /** Adds one entry per installed acoustic model. */
    boolean listModels(List<NativeModelInfo> models);

    /** Adds one entry per installed model variant (coarticulation file). */
    boolean listModelVariants(List<NativeModelVariant> variants);

    /** Creates the engine instance for the language and model variant, releasing any earlier one. */
    boolean create(String language, String channel);

    void release();

    void setVerboseLogging(boolean enabled);

    ContextError loadContext(VoconContext context);

    ContextError loadWakeupContext(VoconContext context);

    void unloadContext(VoconContext context);

    boolean createWordClass(String slotId);

    void destroyWordClass(String slotId);

    boolean hasWordClass(String slotId);

    boolean addWordEntry(String slotId, int wordType, String value, String pronunciation);

    boolean removeWordEntry(String slotId, int wordType, String value);

    boolean commitWordClass(String slotId);

    boolean createFuzzyMatchTable(String definition, String tableId);

    int createFuzzyMatchColumn(String tableId, String columnHeader, int type);

    boolean addIntegerToColumn(String tableId, int columnId, int value);

    boolean addStringsToColumn(String tableId, int columnId, String values);

    boolean addSpeakablesToColumn(String tableId, int columnId, String speakables);

    boolean commitFuzzyMatchRow(String tableId);

    boolean destroyFuzzyMatchTable(String tableId);

    void deleteFile(String fileName);

    String findFile(String filePattern);

    /** Reads a grammar saved under the name, with its word classes; null if there is none. */
    Grammar loadState(String name);

    /** Saves the grammar and every word class under the name. */
    boolean saveState(String name, Grammar grammar);

    boolean loadResource(String resourceName);

    void releaseResource(String resourceName);

    /**
     * Starts end-of-speech detection only. Instance-wide (scope 0) parameters are applied first.
     * The listener receives the callbacks for this run.
     */
    boolean startRecognition(Map<VoconParam, Integer> params, AudioType audioType, boolean keepReceivingAudioAfterEndpointing, RecognitionListener listener);

    /**
     * Same as startRecognition, but recognizes against the given (loaded) contexts.
     */
    boolean startRecognitionWithContexts(Map<VoconParam, Integer> params, List<VoconContext> contexts, AudioType audioType, boolean keepReceivingAudioAfterEndpointing, RecognitionListener listener);

    /** Cancels the run in progress; the listener is told through onCanceled. */
    void stopRecognition();
}
