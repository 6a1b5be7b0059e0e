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

    int addSlotItem(String slotId, String item, int itemId);

    ContextError activateContext(VoconContext context);

    boolean activateContexts(List<VoconContext> contexts);

    boolean activateGrammar(String grammarId);

    boolean addWordEntry(String slotId, int entryId, String text, String value);

    void clearDynamicSlot(String slotId);

    boolean deleteContext(String contextId);

    void deactivateContext(VoconContext context);

    void deactivateGrammar(String grammarId);

    String getResult(String key);

    Grammar getGrammar(String grammarId);

    boolean hasContext(String contextId);

    boolean isActive(String contextId);

    boolean isGrammarLoaded(String grammarId);

    boolean isLoaded(String contextId);

    boolean loadGrammar(String grammarId, Grammar grammar);

    ContextError loadContext(VoconContext context);

    void release();

    void releaseGrammar(String grammarId);

    boolean removeWordEntry(String slotId, int entryId, String text);

    void setEnabled(boolean enabled);

    boolean setContextValue(String key, String value);

    boolean setIntegerParam(String target, int param, int value);

    boolean setSlotValue(String slotId, int index, String value);

    boolean setStringParam(String target, int param, String value);

    boolean setTextValue(String key, String value);

    /**
     * Parameters are keyed by integer ids. The listener receives the callbacks for this run.
     */
    boolean startRecognition(Map<Integer, Object> params, AudioType audioType, boolean detectEndOfSpeech, RecognitionListener listener);

    /**
     * Same as startRecognition, but names the contexts to use for this run.
     */
    boolean startRecognitionWithContexts(Map<Integer, Object> params, List<VoconContext> contexts, AudioType audioType, boolean detectEndOfSpeech, RecognitionListener listener);

    void stopRecognition();

    boolean unloadContexts(List<VoconContext> contexts);
}
