package com.ixnotec.dragon.toolkit.vocon;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base implementation of {@link VoconRecognizer}. Native work is posted to a work handler, which subclasses
 * provide through {@link #createWorkHandler()} when none is given to the constructor.
 */
abstract class VoconRecognizerBase extends VoconRecognizer {

    /** The current language. */
    String language;

    /** The current grammar. */
    Grammar grammar;

    /** The session being used. */
    RecognitionSession session;

    /** The in-progress rebuild. */
    GrammarRebuild rebuild;

    /** The main handler. */
    final Handler mainHandler;

    /** The work handler. */
    final Handler workHandler;

    /** The interface to the native Vocon library. */
    final NativeVocon nativeVocon;

    /** True if we have been initialized. */
    private boolean initialized;

    /** True if we have been released. */
    boolean released;

    boolean cancelled;

    /** In-progress compilation. */
    ContextCompilation compilation;

    /** FX params. */
    private Map fxParams;

    /** CTX params. */
    private Map ctxParams;

    /**
     * Constructor.
     * 
     * @param interf interface to the native VOCON engine
     * @param handler the handler to do work on, or null to create one
     */
    VoconRecognizerBase(NativeVocon interf, Handler handler) {
        nativeVocon = interf;

        grammar = new Grammar();

        // Binds to the Looper of the constructing thread, so the recognizer must be built on a
        // thread that has one.
        mainHandler = new Handler();

        if (handler == null) {
            // Runs inside the superclass constructor, before any subclass field is assigned, so
            // overrides may only rely on static state.
            workHandler = createWorkHandler();
        } else {
            workHandler = handler;
        }

    }

    /**
     * Creates the work handler; this is called only when no handler was provided to the constructor.
     * 
     * @return a new handler to use for working
     */
    protected abstract Handler createWorkHandler();

    /**
     * Returns the largest size of the available models for the given language name, or 0 if there is none.
     */
    private int getLargestModelSizeKb(String languageName) {
        int largest = 0;
        for (VoconModelInfo info : (List<VoconModelInfo>) getAvailableModels()) {
            largest = languageName.equals(info.language.name) && info.sizeKb > largest ? info.sizeKb : largest;
        }
        return largest;
    }

    /**
     * Returns the highest-ranked model variant available for the given language name; variants are ranked by
     * their position in the list below, and the first one is returned if none matches.
     */
    private String getBestModelVariant(String languageName) {
        // Ranks are indexes into this array, so later entries win. If none of the listed variants
        // is found for the language, the result is variants[0].
        String[] variants = {"vadvde", "cfg1", "cfg3", "mpthree", "mpthreevad", "mpthreevadml"};
        ArrayList<NativeModelVariant> natives = new ArrayList<>();
        nativeVocon.listModelVariants(natives);
        int best = 0;
        for (NativeModelVariant variant : natives) {
            int rank;
            // Rank only grows across the loop, so best ends as the highest index among variants of
            // this language. An unknown variant name counts as rank 0. Example: "vadvde" (0) and
            // "cfg3" (2) give "cfg3".
            if (languageName.equals(variant.languageName)) {
                rank = 0;
                for (int k = 0; k < variants.length; k++) {
                    if (variants[k].equals(variant.variantName)) {
                        rank = k;
                    }
                }
                if (rank <= best) {
                    rank = best;
                }
            } else {
                rank = best;
            }
            best = rank;
        }
        return variants[best];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableVerboseAndroidLogging(boolean enabled) {
        nativeVocon.setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getAvailableModels() {
        ArrayList<NativeModelInfo> natives = new ArrayList<>();
        nativeVocon.listModels(natives);

        ArrayList models = new ArrayList(natives.size());
        for (final NativeModelInfo nativeModel : natives) {
            int sizeKb = nativeModel.sizeKb;
            // A model whose language name matches no known language is dropped. A name matching
            // several entries adds one model per entry.
            for (VoconLanguage l : VoconLanguages.ALL_LANGUAGES) {
                if (l.name.equals(nativeModel.languageName)) {
                    models.add(new VoconModelInfo(l, sizeKb));
                }
            }
        }
        return models;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getAvailableModels(VoconLanguage language) {
        // The list is built fresh on each call, so removing from it here leaves no shared state
        // behind.
        List models = getAvailableModels();
        for (int i = 0; i < models.size(); i++) {
            VoconModelInfo m = (VoconModelInfo) models.get(i);
            if (!m.language.equals(language)) {
                models.remove(i);
                // Step back after a removal so the element shifted into slot i is still checked.
                i--;
            }
        }
        return models;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(VoconConfig config, String language, InitializeListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, !initialized, "Already initialized");
        Preconditions.checkNotNull("config", config);

        // Set before the work is posted, so a second initialize fails at once. Later calls also
        // pass the initialized checks while native setup is still queued.
        this.initialized = true;
        workHandler.post(new d$1(this, language, config, listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(VoconConfig config, String language) {
        initialize(config, language, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release(ReleaseListener listener) {
        Preconditions.checkState(this, !released);

        // Nothing was posted to the work handler yet, so release completes synchronously and the
        // listener is called on the caller's thread.
        if (!initialized) {
            released = true;
            if (listener != null) {
                listener.onReleased(this);
            }
        } else {
            // Runs while released is still false, because clearGrammar and cancelRecognition
            // require not released and initialized.
            cancelSession();
            clearGrammar(null);
            workHandler.post(new d$4(this, listener));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkWakeupPhrases(List wakeupPhrases, WakeupCheckListener wakeupCheckListener) {
        Preconditions.checkNotNull("wakeupPhrases", wakeupPhrases);
        Preconditions.checkNotNull("wakeupCheckListener", wakeupCheckListener);

        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        workHandler.post(new d$5(this, wakeupCheckListener, wakeupPhrases));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        release(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFxParams(Map params) {
        this.fxParams = params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCtxParams(Map params) {
        this.ctxParams = params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, SpeechDetectionListener speechDetectionListener) {
        // The default end silence of 1500 ms matches the dictation case below. Non-dictation uses
        // 900 ms.
        startSpeechDetection(audioSource, 1500, true, speechDetectionListener, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, boolean isDictation,
            SpeechDetectionListener speechDetectionListener) {
        startSpeechDetection(audioSource, isDictation ? 1500 : 900, true, speechDetectionListener, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, int endSilenceMs,
            SpeechDetectionListener speechDetectionListener) {
        startSpeechDetection(audioSource, endSilenceMs, true, speechDetectionListener, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, int endSilenceMs,
            SpeechDetectionListener speechDetectionListener, SignalListener signalListener) {

        startSpeechDetection(audioSource, endSilenceMs, true, speechDetectionListener, signalListener);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, int endSilenceMs, boolean keepAudio,
            SpeechDetectionListener speechDetectionListener, SignalListener signalListener) {

        com.ixnotec.dragon.toolkit.util.internal.Preconditions.checkNotNull("audioSource", audioSource);
        // Zero or a negative silence is rejected before any session is touched.
        Preconditions.checkArgument("silenceDurationMs", "> 0", endSilenceMs > 0);
        com.ixnotec.dragon.toolkit.util.internal.Preconditions.checkNotNull("speechDetectionListener",
                speechDetectionListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        // Set the Fx parameters
        Map params = new HashMap();
        params.put(ParamSpecs.Fx.START_ENABLE, 1);
        params.put(ParamSpecs.Fx.MINSPEECH, 60);
        params.put(ParamSpecs.Fx.TIMEOUT_LSILENCE, 0);
        params.put(ParamSpecs.Fx.TIMEOUT_SPEECH, 10000);
        params.put(ParamSpecs.Fx.TSILENCE, endSilenceMs);
        params.put(ParamSpecs.Fx.EVENT_TIMER, 100);
        params.put(ParamSpecs.Fx.KNOWN_SPEAKER_CHANGES, 0);
        params.put(ParamSpecs.Fx.FARTALK, 1);
        params.put(ParamSpecs.Fx.SPEAKER_ADAPTATION, 3);

        // Only one session exists at a time; any running session is cancelled before the new one
        // replaces it.
        cancelRecognition();
        this.session = new RecognitionSession(this, null, speechDetectionListener, signalListener);
        this.session.startDetection(audioSource, params, keepAudio);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startTimedRecognitionMode(AudioSource audioSource, VoconContext activeContext,
            SpeechDetectionListener speechDetectionListener, SignalListener signalListener,
            ResultListener resultListener) {
        Preconditions.checkNotNull("activeContext", activeContext);

        // Define the Fx parameters
        Map txParams = new HashMap();
        txParams.put(ParamSpecs.Fx.START_ENABLE, 1);
        txParams.put(ParamSpecs.Fx.MINSPEECH, 60);
        txParams.put(ParamSpecs.Fx.TIMEOUT_LSILENCE, 10000);
        txParams.put(ParamSpecs.Fx.TIMEOUT_SPEECH, 10000);
        txParams.put(ParamSpecs.Fx.EVENT_TIMER, 100);
        txParams.put(ParamSpecs.Fx.KNOWN_SPEAKER_CHANGES, 0);
        txParams.put(ParamSpecs.Fx.FARTALK, 0);

        // Define the CTX parameters
        Map cParams = new HashMap();
        cParams.put(ParamSpecs.Ctx.TSILENCE, 600);
        cParams.put(ParamSpecs.Ctx.TSILENCE_FX, 300);

        List activeContexts = new ArrayList(1);
        // Overwrites the caller's context parameters. Going straight to the map-taking
        // startRecognition bypasses the fxParams and ctxParams set on this instance.
        activeContext.setParams(cParams);
        activeContexts.add(activeContext);
        startRecognition(audioSource, txParams, activeContexts, speechDetectionListener, signalListener,
                resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startFuzzyMatchRecognition(AudioSource audioSource, VoconContext activeContext,
            SpeechDetectionListener speechDetectionListener, SignalListener signalListener,
            ResultListener resultListener) {
        Preconditions.checkNotNull("activeContext", activeContext);

        // Define the Fx parameters
        Map txParams = new HashMap();
        txParams.put(ParamSpecs.Fx.START_ENABLE, 1);
        txParams.put(ParamSpecs.Fx.MINSPEECH, 60);
        txParams.put(ParamSpecs.Fx.TIMEOUT_LSILENCE, 10000);
        txParams.put(ParamSpecs.Fx.TIMEOUT_SPEECH, 10000);
        txParams.put(ParamSpecs.Fx.EVENT_TIMER, 100);
        txParams.put(ParamSpecs.Fx.KNOWN_SPEAKER_CHANGES, 0);
        txParams.put(ParamSpecs.Fx.FARTALK, 0);

        // Define the CTX parameters
        Map cParams = new HashMap();
        cParams.put(ParamSpecs.Ctx.TSILENCE, 0);
        cParams.put(ParamSpecs.Ctx.TSILENCE_FX, 600);
        cParams.put(ParamSpecs.Ctx.ACCURACY, 5000);
        cParams.put(ParamSpecs.Ctx.MAX_COLLAPSED_LISTSIZE, 10);
        cParams.put(ParamSpecs.Ctx.MAX_NBR_UNCOLLAPSED_ENTRIES, 10);

        List activeContexts = new ArrayList(1);
        // Same as the timed mode: the caller's context is modified and instance-wide params are
        // bypassed.
        activeContext.setParams(cParams);
        activeContexts.add(activeContext);
        startRecognition(audioSource, txParams, activeContexts, speechDetectionListener, signalListener,
                resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startRecognition(AudioSource audioSource, List activeContexts,
            SpeechDetectionListener speechDetectionListener, SignalListener signalListener,
            ResultListener resultListener) {

        Preconditions.checkNotNull("activeContexts", activeContexts);

        // Instance ctx params are pushed onto every context only when a non-empty map was set.
        // Otherwise each context keeps its own params.
        if (ctxParams != null && ctxParams.size() > 0) {
            for (Iterator iterator = activeContexts.iterator(); iterator.hasNext();) {
                VoconContext context = (VoconContext) iterator.next();
                context.setParams(ctxParams);
            }
        }

        // Passes the field set by setFxParams, which stays null until it is called.
        startRecognition(audioSource, fxParams, activeContexts, speechDetectionListener, signalListener,
                resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startRecognition(AudioSource audioSource, Map fxParams, List activeContexts,
            SpeechDetectionListener speechDetectionListener, SignalListener signalListener,
            ResultListener resultListener) {

        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkNotNull("activeContexts", activeContexts);
        Preconditions.checkNotNull("resultListener", resultListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        cancelRecognition();
        this.session = new RecognitionSession(this, resultListener, speechDetectionListener, signalListener);
        this.session.startRecognition(audioSource, fxParams, activeContexts);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startWakeupMode(AudioSource audioSource, List wakeupPhrases, int pauseDurationMs,
            ResultListener resultListener) {
        // An auto-restart delay of 0 is plain wakeup mode. The seamless variants below pass 1000
        // ms.
        startWakeupMode(audioSource, wakeupPhrases, pauseDurationMs, 0, resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startWakeupMode(AudioSource audioSource, Map fxParams, List wakeupPhrases, int pauseDurationMs,
            ResultListener resultListener) {
        startWakeupMode(audioSource, fxParams, wakeupPhrases, pauseDurationMs, 0, resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSeamlessWakeupMode(AudioSource audioSource, List wakeupPhrases, int pauseDurationMs,
            ResultListener resultListener) {
        startWakeupMode(audioSource, wakeupPhrases, pauseDurationMs, 1000, resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSeamlessWakeupMode(AudioSource audioSource, Map fxParams, List wakeupPhrases, int pauseDurationMs,
            ResultListener resultListener) {
        startWakeupMode(audioSource, fxParams, wakeupPhrases, pauseDurationMs, 1000, resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startWakeupMode(AudioSource audioSource, List wakeupPhrases, int pauseDurationMs, int autoRestartDelayMs,
            ResultListener resultListener) {

        // Define the Fx parameters
        Map fxParams = new HashMap();
        fxParams.put(ParamSpecs.Fx.START_ENABLE, 1);
        fxParams.put(ParamSpecs.Fx.MINSPEECH, 150);
        fxParams.put(ParamSpecs.Fx.TIMEOUT_LSILENCE, 0);
        fxParams.put(ParamSpecs.Fx.TIMEOUT_SPEECH, 3000);
        fxParams.put(ParamSpecs.Fx.EVENT_TIMER, 100);
        fxParams.put(ParamSpecs.Fx.KNOWN_SPEAKER_CHANGES, 0);
        fxParams.put(ParamSpecs.Fx.FARTALK, 1);
        fxParams.put(ParamSpecs.Fx.SPEAKER_ADAPTATION, 3);

        startWakeupMode(audioSource, fxParams, wakeupPhrases, pauseDurationMs, autoRestartDelayMs, resultListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startWakeupMode(AudioSource audioSource, Map fxParams, List wakeupPhrases, int pauseDurationMs,
            int autoRestartDelayMs, ResultListener resultListener) {

        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkNotNull("fxParams", fxParams);
        // The full-signature form requires a non-empty map, unlike startRecognition, which
        // forwards fxParams unchecked.
        Preconditions.checkArgument("fxParams", "not empty", fxParams.size() > 0);
        Preconditions.checkNotNull("wakeupPhrases", wakeupPhrases);
        Preconditions.checkArgument("wakeupPhrases", "not empty", wakeupPhrases.size() > 0);
        Preconditions.checkArgument("pauseDurationMs", "greater than 0", autoRestartDelayMs >= 0);
        Preconditions.checkNotNull("resultListener", resultListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        cancelRecognition();
        // Wakeup sessions get no speech-detection or signal listener, only results.
        this.session = new RecognitionSession(this, resultListener, null, null);
        this.session.startWakeup(audioSource, fxParams, wakeupPhrases, pauseDurationMs, autoRestartDelayMs);

    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void stopListening() {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        if (this.session != null) {
            this.session.stop(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRecognition() {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        cancelSession();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadGrammar(Grammar grammar, RebuildListener listener) {
        Preconditions.checkNotNull("grammar", grammar);
        Preconditions.checkNotNull("listener", listener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        // The rebuild is cancelled first. Recognition cannot start while rebuild is non-null, and
        // the new rebuild must not overlap an old one.
        cancelRebuild();
        cancelRecognition();

        // The rebuild receives both the requested grammar and the current one.
        rebuild = new GrammarRebuild(this, grammar, this.grammar, listener);
        rebuild.start(false);
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void clearGrammar(RebuildListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        cancelRebuild();
        cancelRecognition();

        // Called from release with a null listener.
        workHandler.post(new d$6(this, listener));
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRebuild() {
        // There are no released or initialized checks, so this is callable in any state.
        if (rebuild != null) {
            rebuild.cancel();
            rebuild = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState(SaveListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        cancelRebuild();
        cancelRecognition();

        // Capture the current grammar before posting the work
        Grammar snapshot = this.grammar;

        workHandler.post(new d$7(this, listener, snapshot));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState() {
        saveState(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadState(RebuildListener rebuildListener) {
        loadStateAndGrammar(null, rebuildListener);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void loadStateAndGrammar(Grammar state, RebuildListener rebuildListener) {
        Preconditions.checkNotNull("rebuildListener", rebuildListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        cancelRebuild();
        cancelRecognition();

        // The current grammar is emptied on the caller's thread before the posted work runs.
        this.grammar.clearContexts();
        this.grammar.clearDynamicSlots();

        // With a null state no rebuild is kept, so loadState does not block recognition. The
        // rebuild is created here but not started; the posted work receives it.
        rebuild = state != null ? new GrammarRebuild(this, state, this.grammar, rebuildListener) : null;
        workHandler.post(new d$8(this, rebuild, rebuildListener, state));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadResource(String fileName, ResourceLoadListener listener) {
        // Unlike most operations, this needs no prior initialize, only not released and no rebuild
        // in progress.
        Preconditions.checkState(this, !released);
        Preconditions.checkNotNull("fileName", fileName);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        workHandler.post(new d$9(this, fileName, listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseResource(String fileName, ResourceReleaseListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkNotNull("fileName", fileName);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        workHandler.post(new d$10(this, fileName, listener));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void compileContext(List entries, String fileName, CompileListener listener) {
        Preconditions.checkNotNull("entries", entries);
        Preconditions.checkArgument("entries", "not empty", entries.size() > 0);
        Preconditions.checkNotEmpty("fileName", fileName);
        Preconditions.checkNotNull("listener", listener);

        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        // Simple compilation: cancel everything that is in-progress
        cancelRebuild();
        // Only one compilation is kept; a new request cancels the previous one.
        cancelCompilation();
        cancelRecognition();

        compilation = new ContextCompilation(this, listener);
        compilation.compile(entries, fileName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clean(String fileName, CleanListener listener) {
        Preconditions.checkNotNull("fileName", fileName);
        clean(new d$11(this, fileName), listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clean(List fileNames, CleanListener listener) {
        Preconditions.checkNotNull("fileNames", fileNames);
        // There are no released or initialized checks; the work is queued regardless.
        workHandler.post(new d$2(this, fileNames, listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelCompilation() {
        if (this.compilation != null) {
            compilation.cancel();
            compilation = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onApplicationLanguageChange(Object newLanguage, LanguageEvent.Listener listener) {
        // Every language change clears the grammar, so clearGrammar's state checks apply: it fails
        // before initialize or after release.
        clearGrammar(new d$3(this, listener));
    }

    /**
     * Cancels the in-progress session.
     */
    private void cancelSession() {
        if (this.session != null) {
            // cancel() can replace this.session, for example through a callback that starts a new
            // session. The field is cleared only if it still holds the cancelled one.
            RecognitionSession existingSession = this.session;
            session.cancel();
            if (existingSession == this.session) {
                this.session = null;
            }
        }
    }
}
