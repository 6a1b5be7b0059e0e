/*
 * Drives the native recognition engine from the main thread. Each public call checks the
 * recognizer's state on the caller's thread, cancels whatever would conflict, and posts the native
 * work to one work handler; results come back to listeners through the main handler. One-shot jobs
 * are two-phase tasks that run once on each handler. Grammar rebuilds and context compilations
 * follow the same pattern but can be cancelled, and a later call replaces the recorded one. A
 * recognition session hands buffered audio from a source to the engine's pulling thread under its
 * own lock and turns engine callbacks into main-handler events, while loadedContexts is only
 * touched by code running on the work handler.
 */
package com.ixnotec.dragon.toolkit.vocon;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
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

    /**
     * The contexts loaded into the engine, kept loaded for later sessions until the grammar
     * changes. Used on the work handler only.
     */
    final List<VoconContext> loadedContexts = new ArrayList<VoconContext>();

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

        // Starts empty, so the first loadGrammar diffs against nothing: every slot of the new
        // grammar gets a fresh word class unless the engine already has one by that id.
        grammar = new Grammar();

        // The no-argument Handler binds to the constructing thread's Looper, so the recognizer
        // must be built on a thread that has one; every report and event later runs on that
        // thread.
        mainHandler = new Handler();

        // createWorkHandler is called from this constructor, so an override runs before the
        // subclass's constructor body and field initializers and cannot rely on its own instance
        // fields.
        if (handler == null) {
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
        // A variant's rank is its index here, so a later entry beats an earlier one.
        String[] variants = {"vadvde", "cfg1", "cfg3", "mpthree", "mpthreevad", "mpthreevadml"};
        ArrayList<NativeModelVariant> natives = new ArrayList<>();
        nativeVocon.listModelVariants(natives);
        // best is an index into variants that never decreases. For example, natives for the
        // language listing "cfg3" (rank 2) and then "vadvde" (rank 0) leave best at 2, so "cfg3"
        // is returned. Variants of other languages, and names missing from the array (rank 0),
        // keep best as it was.
        int best = 0;
        for (NativeModelVariant variant : natives) {
            int rank;
            if (languageName.equals(variant.languageName)) {
                rank = 0;
                for (int k = 0; k < variants.length; k++) {
                    if (variants[k].equals(variant.variantName)) {
                        rank = k;
                    }
                }
                // A lower-ranked match must not undo a higher one already found.
                if (rank <= best) {
                    rank = best;
                }
            } else {
                rank = best;
            }
            best = rank;
        }
        // With no matching variant at all, best stays 0 and the first entry, "vadvde", is
        // returned.
        return variants[best];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableVerboseAndroidLogging(boolean enabled) {
        nativeVocon.setVerboseLogging(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getAvailableModels() {
        // The engine fills the list with its models; only those whose language name matches a
        // known language are kept below.
        ArrayList<NativeModelInfo> natives = new ArrayList<>();
        nativeVocon.listModels(natives);

        ArrayList models = new ArrayList(natives.size());
        for (final NativeModelInfo nativeModel : natives) {
            int sizeKb = nativeModel.sizeKb;
            // Names are compared against every known language. A native model with an unknown
            // language name is dropped, and one matching two languages by name would be added
            // twice.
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
        List models = getAvailableModels();
        // Removing an element shifts the next one into index i, so i is stepped back to test it.
        // With [fr, en, en] and en wanted, fr is removed at i=0, i goes back to 0, and both en
        // models then stay.
        for (int i = 0; i < models.size(); i++) {
            VoconModelInfo m = (VoconModelInfo) models.get(i);
            if (!m.language.equals(language)) {
                models.remove(i);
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
        // Re-initializing, even after a failed engine creation, is refused; the flag is set here,
        // not when the engine answers.
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, !initialized, "Already initialized");
        Preconditions.checkNotNull("config", config);

        // Set before the engine exists, so calls made before onLoaded pass the initialized checks.
        // Their work is posted to the same handler after InitializeTask, so it runs only once
        // create has returned.
        this.initialized = true;
        // The language argument is not used here; InitializeTask takes the language from config.
        workHandler.post(new InitializeTask(this, config, listener));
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
        // Without initialization there is no engine work, so release happens at once and the
        // listener is told synchronously on the caller's thread.
        Preconditions.checkState(this, !released);

        if (!initialized) {
            released = true;
            if (listener != null) {
                listener.onReleased(this);
            }
        } else {
            // The session is cancelled and the grammar clear posted before ReleaseTask. The work
            // handler therefore stops the engine, unloads contexts and destroys word classes
            // before releasing the engine.
            cancelSession();
            clearGrammar(null);
            workHandler.post(new ReleaseTask(this, listener));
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

        // The check runs on the work handler; the listener gets the refused phrases on the main
        // handler.
        workHandler.post(new WakeupCheckTask(this, wakeupCheckListener, wakeupPhrases));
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
        // Kept by reference and used only by the startRecognition overload that takes no fx map;
        // it may stay null.
        this.fxParams = params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCtxParams(Map params) {
        // Applied to the given contexts only by that same overload, and only when non-empty.
        this.ctxParams = params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, SpeechDetectionListener speechDetectionListener) {
        // Defaults to 1500 ms of end silence and keeps the audio.
        startSpeechDetection(audioSource, 1500, true, speechDetectionListener, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startSpeechDetection(AudioSource audioSource, boolean isDictation,
            SpeechDetectionListener speechDetectionListener) {
        // Dictation waits longer for the end of speech: 1500 ms versus 900 ms otherwise.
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
        // Zero or negative end silence is rejected before any session state changes.
        Preconditions.checkArgument("silenceDurationMs", "> 0", endSilenceMs > 0);
        com.ixnotec.dragon.toolkit.util.internal.Preconditions.checkNotNull("speechDetectionListener",
                speechDetectionListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        // Starting while a grammar rebuild is recorded throws; the rebuild field is cleared only
        // when the rebuild reports on the main handler or is cancelled.
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        // Set the Fx parameters
        Map params = new HashMap();
        // The settings here are fixed apart from TSILENCE, which carries endSilenceMs, for example
        // 900 for a non-dictation call.
        params.put(ParamSpecs.Fx.START_ENABLE, 1);
        params.put(ParamSpecs.Fx.MINSPEECH, 60);
        params.put(ParamSpecs.Fx.TIMEOUT_LSILENCE, 0);
        params.put(ParamSpecs.Fx.TIMEOUT_SPEECH, 10000);
        params.put(ParamSpecs.Fx.TSILENCE, endSilenceMs);
        params.put(ParamSpecs.Fx.EVENT_TIMER, 100);
        params.put(ParamSpecs.Fx.KNOWN_SPEAKER_CHANGES, 0);
        params.put(ParamSpecs.Fx.FARTALK, 1);
        params.put(ParamSpecs.Fx.SPEAKER_ADAPTATION, 3);

        // The old session's CancelTask is posted before the new session's StartTask, so the work
        // handler stops the engine before starting it again.
        cancelRecognition();
        // A null result listener marks a detection-only run: it ends when the engine stops pulling
        // audio, and no result or error is posted.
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
        // Only the context is checked here; the audio source, listener and state are checked by
        // the startRecognition call below.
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
        // These params are set on the caller's context object itself, not on a copy made here.
        cParams.put(ParamSpecs.Ctx.TSILENCE, 600);
        cParams.put(ParamSpecs.Ctx.TSILENCE_FX, 300);

        // The engine is started on this single context only.
        List activeContexts = new ArrayList(1);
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
        // Same fx settings as timed mode, but the context params differ: TSILENCE 0 and
        // TSILENCE_FX 600, plus accuracy and list-size limits.
        cParams.put(ParamSpecs.Ctx.TSILENCE, 0);
        cParams.put(ParamSpecs.Ctx.TSILENCE_FX, 600);
        cParams.put(ParamSpecs.Ctx.ACCURACY, 5000);
        cParams.put(ParamSpecs.Ctx.MAX_COLLAPSED_LISTSIZE, 10);
        cParams.put(ParamSpecs.Ctx.MAX_NBR_UNCOLLAPSED_ENTRIES, 10);

        List activeContexts = new ArrayList(1);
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

        // Each given context object receives the stored ctx params; nothing is applied when they
        // are null or empty.
        if (ctxParams != null && ctxParams.size() > 0) {
            for (Iterator iterator = activeContexts.iterator(); iterator.hasNext();) {
                VoconContext context = (VoconContext) iterator.next();
                context.setParams(ctxParams);
            }
        }

        // Passes the stored fxParams field, not a parameter, which is null when setFxParams was
        // never called.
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

        // Replaces any running session; the cancelled one still reports CANCELED to its own result
        // listener when the engine answers.
        cancelRecognition();
        this.session = new RecognitionSession(this, resultListener, speechDetectionListener, signalListener);
        // Audio starts buffering now, although the engine starts only when the posted StartTask
        // runs.
        this.session.startRecognition(audioSource, fxParams, activeContexts);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startWakeupMode(AudioSource audioSource, List wakeupPhrases, int pauseDurationMs,
            ResultListener resultListener) {
        // An auto-restart delay of 0 selects regular wake-up; see startWakeup.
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
        // A positive delay (here 1000 ms) selects seamless wake-up.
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
        // Default fx settings for wake-up, used only when the caller gives none.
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
        // An empty fx map or an empty phrase list is rejected.
        Preconditions.checkArgument("fxParams", "not empty", fxParams.size() > 0);
        Preconditions.checkNotNull("wakeupPhrases", wakeupPhrases);
        Preconditions.checkArgument("wakeupPhrases", "not empty", wakeupPhrases.size() > 0);
        Preconditions.checkArgument("pauseDurationMs", "greater than 0", autoRestartDelayMs >= 0);
        Preconditions.checkNotNull("resultListener", resultListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        cancelRecognition();
        // No speech or signal listeners, so only the result or error event reaches the caller.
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
        // stop(false) keeps the audio already buffered, so the engine still finishes on what was
        // heard; with no session this does nothing.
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
        // Throws when the recognizer is released or uninitialized, unlike cancelRebuild and
        // cancelCompilation.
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

        // The rebuild is only flagged; the session is cancelled so no recognition runs while word
        // classes change.
        cancelRebuild();
        cancelRecognition();

        // Diffs from the current grammar to the new one. this.grammar is replaced only when the
        // rebuild succeeds, and the listener's grammar is that same object.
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

        // Word classes are destroyed on the work handler; the grammar object is emptied later, on
        // the main handler.
        workHandler.post(new ClearGrammarTask(this, listener));
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRebuild() {
        // Cancelling only sets a flag; work already posted still runs, but its report is dropped.
        // Clearing the field lets new start calls pass the rebuild check at once.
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
        Grammar snapshot = new Grammar();
        // The work handler reads this separate Grammar object, not this.grammar, which rebuilds
        // and clears change on the main handler.
        snapshot.addContexts(this.grammar.getContexts());
        snapshot.addDynamicSlots(this.grammar.getDynamicSlots());

        workHandler.post(new SaveStateTask(this, listener, snapshot));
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
        // Without a target grammar, LoadStateTask reports the saved grammar as complete, or a load
        // error if nothing was saved.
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

        // The grammar is emptied now, before the saved state arrives, so it stays empty until
        // LoadStateTask reports.
        this.grammar.clearContexts();
        this.grammar.clearDynamicSlots();

        // The rebuild is recorded at once, so recognition starts are refused until it reports. Its
        // current grammar is this.grammar, which will then hold the loaded state.
        rebuild = state != null ? new GrammarRebuild(this, state, this.grammar, rebuildListener) : null;
        // Loading and then rebuilding keeps the order on the work handler: loadState runs before
        // the rebuild is started from the report.
        workHandler.post(new LoadStateTask(this, rebuild, rebuildListener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadResource(String fileName, ResourceLoadListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkNotNull("fileName", fileName);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        // Unlike most calls, this does not check that the recognizer was initialized.
        workHandler.post(new LoadResourceTask(this, fileName, listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseResource(String fileName, ResourceReleaseListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkNotNull("fileName", fileName);
        Preconditions.checkState(this, this.rebuild == null, "A rebuild is in progress");

        workHandler.post(new ReleaseResourceTask(this, fileName, listener));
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
        // A second compileContext cancels the first, whose listener is then never called.
        cancelCompilation();
        cancelRecognition();

        // Recorded so cancelCompilation and later compilations can flag it.
        compilation = new ContextCompilation(this, listener);
        compilation.compile(entries, fileName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clean(String fileName, CleanListener listener) {
        Preconditions.checkNotNull("fileName", fileName);
        // A null name is rejected before it could be wrapped in the list.
        clean(Collections.singletonList(fileName), listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clean(List fileNames, CleanListener listener) {
        Preconditions.checkNotNull("fileNames", fileNames);
        // Posted with no state checks, so it can run even after release.
        workHandler.post(new CleanTask(this, fileNames, listener));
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
        // ClearGrammarTask only ever calls onComplete, so the language listener is told true once
        // the clear finishes.
        clearGrammar(new LanguageChangeListener(listener));
    }

    /**
     * Cancels the in-progress session.
     */
    private void cancelSession() {
        // cancel() posts a CancelTask and flags the session; the field is cleared only if it still
        // refers to the session that was cancelled.
        if (this.session != null) {
            RecognitionSession existingSession = this.session;
            session.cancel();
            if (existingSession == this.session) {
                this.session = null;
            }
        }
    }

    /**
     * Work done in two steps: {@link #work()} on the work handler, then {@link #report()} on the
     * main handler, where the listeners are told.
     */
    abstract static class WorkTask implements Runnable {
        final VoconRecognizerBase base;
        /**
         * Tells the two runs apart, since the same object is posted to both handlers.
         */
        private boolean worked;

        WorkTask(VoconRecognizerBase base) {
            this.base = base;
        }

        abstract void work();

        abstract void report();

        @Override
        public final void run() {
            // The first run does the native work on the work handler and reposts this object; the
            // second run reports on the main handler.
            if (!worked) {
                worked = true;
                work();
                base.mainHandler.post(this);
            } else {
                report();
            }
        }
    }

    /** Creates the engine for the configured language, or for the configured model files. */
    static final class InitializeTask extends WorkTask {
        final VoconConfig config;
        final InitializeListener listener;
        boolean success;

        InitializeTask(VoconRecognizerBase base, VoconConfig config, InitializeListener listener) {
            super(base);
            this.config = config;
            this.listener = listener;
        }

        @Override
        void work() {
            // A configured language wins; otherwise the engine is built from the model files, and
            // the model file path becomes the key under which state is saved and loaded.
            if (config.language != null) {
                base.language = config.language;
                // The variant lookup itself queries the engine, so it is done here on the work
                // handler.
                success = base.nativeVocon.create(config.language, base.getBestModelVariant(config.language));
            } else {
                base.language = config.acmodFile;
                success = base.nativeVocon.create(config.acmodFile, config.clcFile);
            }
        }

        @Override
        void report() {
            if (listener != null) {
                listener.onLoaded(base, success);
            }
        }
    }

    /** Releases the engine; the recognizer counts as released from then on. */
    static final class ReleaseTask extends WorkTask {
        final ReleaseListener listener;

        ReleaseTask(VoconRecognizerBase base, ReleaseListener listener) {
            super(base);
            this.listener = listener;
        }

        @Override
        void work() {
            // Contexts go before the engine is released, because they are unloaded through it.
            base.unloadContexts();
            base.nativeVocon.release();
        }

        @Override
        void report() {
            // Set only on the main handler after the engine is gone, so calls made between release
            // and this report still pass the released check.
            base.released = true;
            if (listener != null) {
                listener.onReleased(base);
            }
        }
    }

    /**
     * Unloads the loaded contexts. Runs on the work handler before word classes go, as a loaded
     * context holds its slots' word classes.
     */
    final void unloadContexts() {
        for (VoconContext context : loadedContexts) {
            nativeVocon.unloadContext(context);
        }
        loadedContexts.clear();
    }

    /** Tries each wake-up phrase as a wake-up context; reports the phrases the engine refuses. */
    static final class WakeupCheckTask extends WorkTask {
        final WakeupCheckListener listener;
        final List<String> phrases;
        final List<String> refused = new ArrayList<String>();

        WakeupCheckTask(VoconRecognizerBase base, WakeupCheckListener listener, List<String> phrases) {
            super(base);
            this.listener = listener;
            this.phrases = phrases;
        }

        @Override
        void work() {
            // Each phrase is loaded and unloaded on its own, as a regular wake-up context, so one
            // refusal does not affect the others.
            for (String phrase : phrases) {
                VoconContext context = wakeupContext(phrase, VoconResult.WakeupType.REGULAR);
                if (base.nativeVocon.loadWakeupContext(context) != NativeVocon.ContextError.OK) {
                    refused.add(phrase);
                }
                // Unloaded even when the load failed, so no check leaves a context behind.
                base.nativeVocon.unloadContext(context);
            }
        }

        @Override
        void report() {
            listener.onComplete(refused);
        }
    }

    /** The context of a wake-up phrase; it is named after the phrase's hash, as results report it. */
    static VoconContext wakeupContext(String phrase, int wakeupMode) {
        // The id comes from the phrase's hashCode, so a phrase hashing to -42 gets the id
        // "-42.wuw"; equal phrases always get equal ids.
        return new VoconContext(phrase.hashCode() + ".wuw", phrase, wakeupMode);
    }

    /** Drops every word class of the current grammar and empties it. */
    static final class ClearGrammarTask extends WorkTask {
        final RebuildListener listener;

        ClearGrammarTask(VoconRecognizerBase base, RebuildListener listener) {
            super(base);
            this.listener = listener;
        }

        @Override
        void work() {
            // Contexts go first, since they hold the slots' word classes.
            base.unloadContexts();
            // Reads the grammar's slots on the work handler; the grammar itself is emptied only in
            // report.
            for (Object slot : base.grammar.getDynamicSlots()) {
                base.nativeVocon.destroyWordClass(((DynamicSlot) slot).getId());
            }
        }

        @Override
        void report() {
            // Emptied on the main handler after the word classes are gone, and reported with no
            // skipped words.
            base.grammar.clearContexts();
            base.grammar.clearDynamicSlots();
            if (listener != null) {
                listener.onComplete(base.grammar, new ArrayList<RebuildListener.SkippedWord>());
            }
        }
    }

    /** Saves the grammar and its word classes under the recognizer's language. */
    static final class SaveStateTask extends WorkTask {
        final SaveListener listener;
        final Grammar snapshot;
        boolean success;

        SaveStateTask(VoconRecognizerBase base, SaveListener listener, Grammar snapshot) {
            super(base);
            this.listener = listener;
            this.snapshot = snapshot;
        }

        @Override
        void work() {
            // Saves under the language key set by InitializeTask: the language name, or the model
            // file path.
            success = base.nativeVocon.saveState(base.language, snapshot);
        }

        @Override
        void report() {
            if (listener != null) {
                listener.onSaved(base, success);
            }
        }
    }

    /**
     * Loads the saved grammar and word classes into the current grammar, then starts the rebuild
     * to the requested grammar, if any.
     */
    static final class LoadStateTask extends WorkTask {
        final GrammarRebuild rebuild;
        final RebuildListener listener;
        Grammar saved;

        LoadStateTask(VoconRecognizerBase base, GrammarRebuild rebuild, RebuildListener listener) {
            super(base);
            this.rebuild = rebuild;
            this.listener = listener;
        }

        @Override
        void work() {
            // A null result means no saved state was found or loaded for that key.
            saved = base.nativeVocon.loadState(base.language);
        }

        @Override
        void report() {
            // Fills base.grammar, which loadStateAndGrammar emptied, so a following rebuild diffs
            // against the saved state.
            if (saved != null) {
                base.grammar.addContexts(saved.getContexts());
                base.grammar.addDynamicSlots(saved.getDynamicSlots());
            }
            if (rebuild != null) {
                // Started only if no later call cancelled or replaced it.
                if (base.rebuild == rebuild) {
                    // The rebuild then reports to the listener itself; the load is not reported
                    // separately.
                    rebuild.start(false);
                }
            } else if (saved != null) {
                // The listener gets base.grammar, now holding the saved contexts and slots.
                listener.onComplete(base.grammar, new ArrayList<RebuildListener.SkippedWord>());
            } else {
                // Without a target grammar, a missing save is reported as a load error.
                listener.onError(new VoconError(VoconError.Reason.LOAD_GRAMMAR_ERROR));
            }
        }
    }

    static final class LoadResourceTask extends WorkTask {
        final String fileName;
        final ResourceLoadListener listener;
        boolean success;

        LoadResourceTask(VoconRecognizerBase base, String fileName, ResourceLoadListener listener) {
            super(base);
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        void work() {
            // The engine's own success flag is passed to the listener unchanged.
            success = base.nativeVocon.loadResource(fileName);
        }

        @Override
        void report() {
            if (listener != null) {
                listener.onLoaded(base, success);
            }
        }
    }

    static final class ReleaseResourceTask extends WorkTask {
        final String fileName;
        final ResourceReleaseListener listener;

        ReleaseResourceTask(VoconRecognizerBase base, String fileName, ResourceReleaseListener listener) {
            super(base);
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        void work() {
            // There is no success value; the listener is told once the call returns.
            base.nativeVocon.releaseResource(fileName);
        }

        @Override
        void report() {
            if (listener != null) {
                listener.onReleased(base);
            }
        }
    }

    /** Deletes the named files. */
    static final class CleanTask extends WorkTask {
        final List<String> fileNames;
        final CleanListener listener;

        CleanTask(VoconRecognizerBase base, List<String> fileNames, CleanListener listener) {
            super(base);
            this.fileNames = fileNames;
            this.listener = listener;
        }

        @Override
        void work() {
            for (String fileName : fileNames) {
                // Each file is deleted in order; failures are not reported.
                base.nativeVocon.deleteFile(fileName);
            }
        }

        @Override
        void report() {
            if (listener != null) {
                listener.onCleaned();
            }
        }
    }

    /** Tells a language change's listener whether clearing the grammar for it worked. */
    static final class LanguageChangeListener implements RebuildListener {
        final LanguageEvent.Listener listener;

        LanguageChangeListener(LanguageEvent.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(Grammar grammar, List<RebuildListener.SkippedWord> skipped) {
            // The cleared grammar and the skipped list are not passed on.
            if (listener != null) {
                listener.onComplete(true);
            }
        }

        @Override
        public void onError(VoconError error) {
            if (listener != null) {
                listener.onComplete(false);
            }
        }
    }

    /**
     * Brings the engine's word classes from the current grammar to a new one: word classes of
     * dropped slots are destroyed; each slot of the new grammar gets its word list changes, or all
     * its words when its word class is new or the rebuild is full, and is committed. Word list
     * changes are accepted only for committed slots. Words the engine refuses are reported as
     * skipped; the current grammar becomes the new one when all slots are done.
     */
    static final class GrammarRebuild implements Runnable {
        final VoconRecognizerBase base;
        final Grammar newGrammar;
        final Grammar curGrammar;
        final RebuildListener listener;
        final List<RebuildListener.SkippedWord> skipped = new ArrayList<RebuildListener.SkippedWord>();
        volatile boolean cancelled;
        private boolean full;
        private boolean worked;
        private VoconError error;

        GrammarRebuild(VoconRecognizerBase base, Grammar newGrammar, Grammar curGrammar, RebuildListener listener) {
            this.base = base;
            this.newGrammar = newGrammar;
            this.curGrammar = curGrammar;
            this.listener = listener;
        }

        /**
         * A full rebuild reloads every slot's words, not just its changes.
         */
        void start(boolean full) {
            this.full = full;
            base.workHandler.post(this);
        }

        /**
         * Checked between words and before each commit on the work handler, hence volatile.
         */
        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The first run does the native work on the work handler; the second reports on the
            // main handler.
            if (!worked) {
                worked = true;
                error = rebuild();
                base.mainHandler.post(this);
                return;
            }
            // The field is cleared only if no later call replaced this rebuild, so a newer one
            // stays recorded.
            if (base.rebuild == this) {
                base.rebuild = null;
            }
            // A cancelled rebuild tells no one, even if it finished; the current grammar stays as
            // it was.
            if (cancelled) {
                return;
            }
            if (error != null) {
                listener.onError(error);
                return;
            }
            // The current grammar is emptied and refilled from the new one, so the listener's
            // grammar is the recognizer's own object.
            curGrammar.clearContexts();
            curGrammar.clearDynamicSlots();
            curGrammar.addContexts(newGrammar.getContexts());
            curGrammar.addDynamicSlots(newGrammar.getDynamicSlots());
            listener.onComplete(curGrammar, skipped);
        }

        private VoconError rebuild() {
            NativeVocon engine = base.nativeVocon;
            // Loaded contexts are unloaded first, and the list emptied, so the next StartTask
            // loads them again against the new word classes.
            base.unloadContexts();
            // For example, current slots {A, B} and new slots {B, C}: A's word class is destroyed
            // here, while B and C are handled below.
            for (Object old : curGrammar.getDynamicSlots()) {
                String id = ((DynamicSlot) old).getId();
                if (newGrammar.getDynamicSlotByName(id) == null) {
                    engine.destroyWordClass(id);
                }
            }
            for (Object o : newGrammar.getDynamicSlots()) {
                DynamicSlot slot = (DynamicSlot) o;
                String id = slot.getId();
                // With B's word class present and a non-full rebuild, B gets only its word
                // changes; C has no word class, so it is created and gets all its words.
                boolean allWords = full || slot.getRebuildType() == DynamicSlot.RebuildModes.DYNAMICSLOT_REBUILD_FULL
                        || !engine.hasWordClass(id);
                if (allWords) {
                    // Destroying first means a full rebuild starts from an empty word class even
                    // when one exists.
                    engine.destroyWordClass(id);
                    if (!engine.createWordClass(id)) {
                        return new VoconError(VoconError.Reason.CREATE_WORDCLASS);
                    }
                }
                // Yields every word when allWords is true, otherwise only the adds and removes
                // since the slot's last commit.
                DynamicSlot.WordIterator words = slot.getWords(allWords);
                // Stops between words on cancel; the slot is then left uncommitted.
                while (words.hasNext() && !cancelled) {
                    WordAction action = words.getNext();
                    Word word = action.getWord();
                    // Words with a custom form are entered by its digest, otherwise by their
                    // surface form, and removal uses the same text.
                    String text = word.getCustomForm() != null ? word.getCustomFormDigest() : word.getSurfaceForm();
                    // Adds and removes both key on the slot id, the word's user id and that text.
                    boolean done = action.isAdded()
                            ? engine.addWordEntry(id, word.getUserId(), text, word.getSpokenForm())
                            : engine.removeWordEntry(id, word.getUserId(), text);
                    // A refused word is skipped without failing the rebuild and is reported with
                    // the slot id.
                    if (!done) {
                        skipped.add(new RebuildListener.SkippedWord(id, word));
                    }
                }
                // The commit is skipped once cancelled. Telling the iterator whether it committed
                // decides whether the slot's pending changes count as applied.
                boolean committed = !cancelled && engine.commitWordClass(id);
                words.finished(committed);
                // Cancel returns no error, so run drops the report without touching the grammar.
                if (cancelled) {
                    return null;
                }
                // A failed commit ends the rebuild with an error; the slots after it are not
                // processed.
                if (!committed) {
                    return new VoconError(VoconError.Reason.WORDSLOT_DEF_ERROR);
                }
            }
            return null;
        }
    }

    /**
     * Compiles phrases into a fuzzy-match table named after the file, one speakable row per
     * phrase, for .zcf contexts to query. The table stays with the engine.
     */
    static final class ContextCompilation implements Runnable {
        final VoconRecognizerBase base;
        final CompileListener listener;
        volatile boolean cancelled;
        private List<Word> entries;
        private String fileName;
        private boolean worked;
        private boolean success;

        ContextCompilation(VoconRecognizerBase base, CompileListener listener) {
            this.base = base;
            this.listener = listener;
        }

        /**
         * The entries list is kept by reference and read later on the work handler.
         */
        void compile(List<Word> entries, String fileName) {
            this.entries = entries;
            this.fileName = fileName;
            base.workHandler.post(this);
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!worked) {
                worked = true;
                // build runs on the work handler; the outcome is reported from the main handler by
                // the second run.
                success = build();
                base.mainHandler.post(this);
                return;
            }
            // The field is cleared only if no newer compilation replaced this one.
            if (base.compilation == this) {
                base.compilation = null;
            }
            // A cancelled compilation reports nothing, whatever build returned.
            if (cancelled) {
                return;
            }
            if (success) {
                listener.onComplete(fileName);
            } else {
                listener.onError(new VoconError(VoconError.Reason.CONTEXT_COMPILATION_ERROR));
            }
        }

        private boolean build() {
            NativeVocon engine = base.nativeVocon;
            // The file name serves as both table names; a failure here leaves nothing to destroy.
            if (!engine.createFuzzyMatchTable(fileName, fileName)) {
                return false;
            }
            // One column takes every phrase; -1 means it could not be created.
            int column = engine.createFuzzyMatchColumn(fileName, "phrase",
                    FuzzyMatchData.Flags.SPEAKABLE | FuzzyMatchData.Flags.ACTIVATABLE);
            boolean ok = column != -1;
            // Stops at the first failed row or on cancel; each entry becomes one committed row.
            for (int i = 0; ok && !cancelled && i < entries.size(); i++) {
                Word word = entries.get(i);
                // Falls back to the surface form when no spoken form is set.
                String spoken = word.getSpokenForm() != null ? word.getSpokenForm() : word.getSurfaceForm();
                ok = engine.addSpeakablesToColumn(fileName, column, spoken) && engine.commitFuzzyMatchRow(fileName);
            }
            // A failed or cancelled build destroys the table, so only a complete table stays with
            // the engine.
            if (!ok || cancelled) {
                engine.destroyFuzzyMatchTable(fileName);
            }
            // May be true after a cancel, but run ignores the result in that case.
            return ok;
        }
    }

    /**
     * One run of the engine over an audio source: speech detection, recognition against contexts,
     * or wake-up. The session takes the source's audio from the moment it starts and hands it to
     * the engine when asked; the engine's callbacks come on its own thread and are passed to the
     * listeners on the main handler. The result listener gets exactly one result or error.
     */
    static final class RecognitionSession implements NativeVocon.RecognitionListener, AudioSink {
        final VoconRecognizerBase base;
        final ResultListener resultListener;
        final SpeechDetectionListener speechListener;
        final SignalListener signalListener;
        private AudioSource source;
        /**
         * Filled by the source's thread and drained by the engine's pulling thread, always under
         * this session's lock.
         */
        private final LinkedList<AudioChunk> audio = new LinkedList<AudioChunk>();
        /** Wake-up contexts, loaded for this session only. */
        private final List<VoconContext> wakeupContexts = new ArrayList<VoconContext>();
        /**
         * Non-null only for wake-up sessions; results are then matched against these phrases.
         */
        private List<String> wakeupPhrases;
        /**
         * The timestamp of the first chunk handed to the engine; it is kept only for wake-up
         * results.
         */
        private long firstAudioMs = VoconResult.REF_WAKEUP_TIMESTAMP_UNAVAILABLE;
        /**
         * Once true, no more chunks are added by stop or cancel, and the engine gets null after
         * the buffer drains.
         */
        private boolean audioEnded;
        private boolean cancelled;
        /**
         * Makes sure only one result or error is posted per session.
         */
        private boolean finished;
        /**
         * Makes sure audio is ended and one EndTask is posted per session.
         */
        private boolean cleaned;

        RecognitionSession(VoconRecognizerBase base, ResultListener resultListener,
                SpeechDetectionListener speechListener, SignalListener signalListener) {
            this.base = base;
            this.resultListener = resultListener;
            this.speechListener = speechListener;
            this.signalListener = signalListener;
        }

        void startDetection(AudioSource source, Map params, boolean keepAudio) {
            // The sink is attached before StartTask is posted, so no audio is missed while the
            // engine starts.
            listen(source);
            // A null context list makes StartTask start plain speech detection.
            base.workHandler.post(new StartTask(this, params, null, false, keepAudio));
        }

        void startRecognition(AudioSource source, Map params, List contexts) {
            listen(source);
            base.workHandler.post(new StartTask(this, params, contexts, false, false));
        }

        void startWakeup(AudioSource source, Map params, List<String> phrases, int pauseDurationMs,
                int autoRestartDelayMs) {
            listen(source);
            wakeupPhrases = phrases;
            // A positive auto-restart delay selects seamless mode, for example 1000 from
            // startSeamlessWakeupMode; 0 selects regular.
            int mode = autoRestartDelayMs > 0 ? VoconResult.WakeupType.SEAMLESS : VoconResult.WakeupType.REGULAR;
            List<VoconContext> contexts = new ArrayList<VoconContext>(phrases.size());
            for (String phrase : phrases) {
                contexts.add(wakeupContext(phrase, mode));
            }
            // The wake-up flag makes StartTask load these into the session's own list, which
            // EndTask unloads.
            base.workHandler.post(new StartTask(this, params, contexts, true, false));
        }

        private synchronized void listen(AudioSource source) {
            this.source = source;
            source.addAudioSink(this);
        }

        /** No more audio goes to the engine beyond what the source gave so far. */
        synchronized void stop(boolean dropUnheardAudio) {
            // Takes whatever the source holds now and detaches; the engine then drains the buffer
            // and gets null.
            endAudio();
            if (dropUnheardAudio) {
                audio.clear();
            }
        }

        void cancel() {
            // Buffered audio is dropped and the audio ended under the lock, so a waiting engine
            // thread wakes and gets null at once.
            synchronized (this) {
                cancelled = true;
                audio.clear();
                endAudio();
            }
            // The engine is stopped on the work handler, after any StartTask already queued.
            base.workHandler.post(new CancelTask(this));
        }

        /**
         * Must be called with this session's lock held, since notifyAll needs the monitor; every
         * caller holds it.
         */
        private void endAudio() {
            if (!audioEnded) {
                // The source is drained one last time before detaching, so chunks it already holds
                // still reach the engine.
                chunksAvailable(source);
                source.removeAudioSink(this);
                audioEnded = true;
            }
            notifyAll();
        }

        @Override
        public synchronized void chunksAvailable(AudioSource from) {
            AudioChunk chunk;
            // Takes every chunk the source has for this sink, then wakes a waiting engine thread.
            while ((chunk = from.getAudioChunkForSink(this)) != null) {
                audio.add(chunk);
            }
            notifyAll();
        }

        @Override
        public synchronized void sourceClosed(AudioSource from) {
            // The remaining chunks are taken before audio is marked ended, so the engine gets them
            // before null.
            chunksAvailable(from);
            audioEnded = true;
            notifyAll();
        }

        /** Whether more audio will come for the engine. */
        @Override
        public synchronized boolean onHasAudioChunk() {
            // Stays true after the end while buffered chunks remain.
            return !audio.isEmpty() || !audioEnded;
        }

        /** The next audio, at most maxSamples long; waits for it; null once there is no more. */
        @Override
        public synchronized AudioChunk onGetAudioChunk(int maxSamples) {
            // Woken by notifyAll from chunksAvailable, sourceClosed or endAudio.
            while (audio.isEmpty() && !audioEnded) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and hands the engine no audio.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            // Null here means the audio has ended and the buffer is empty.
            AudioChunk chunk = audio.poll();
            if (chunk == null) {
                return null;
            }
            // Recorded once, from the first chunk the engine takes, before any split.
            if (firstAudioMs == VoconResult.REF_WAKEUP_TIMESTAMP_UNAVAILABLE) {
                firstAudioMs = chunk.audioTimestamp;
            }
            // A 1000-sample chunk asked for at most 320 samples returns the first 320. The other
            // 680 go back to the front of the buffer, stamped with the end time of the part
            // returned, so the next call continues in order.
            if (chunk.audioShorts.length > maxSamples) {
                short[] head = Arrays.copyOfRange(chunk.audioShorts, 0, maxSamples);
                short[] rest = Arrays.copyOfRange(chunk.audioShorts, maxSamples, chunk.audioShorts.length);
                AudioChunk first = new AudioChunk(chunk.audioType, head, chunk.audioTimestamp);
                audio.addFirst(new AudioChunk(chunk.audioType, rest, first.audioEndTimestamp));
                chunk = first;
            }
            return chunk;
        }

        @Override
        public void onStartAudioPull() {
        }

        @Override
        public void onStopAudioPull() {
            // A detection run has no result: it ends when the engine stops taking audio.
            if (resultListener == null) {
                // Detection sessions end here; sessions with a result listener end through finish
                // instead.
                end();
            }
        }

        @Override
        public void onStartOfSpeech() {
            post(Event.START_OF_SPEECH, null);
        }

        @Override
        public void onEndOfSpeech() {
            post(Event.END_OF_SPEECH, null);
        }

        @Override
        public void onSignalUpdate(int level) {
            post(Event.SIGNAL, Integer.valueOf(level));
        }

        @Override
        public void onSignalWarning(int warning) {
            post(Event.WARNING, Integer.valueOf(warning));
        }

        @Override
        public void onRecognitionResult(String json) {
            // A result arriving after cancel is reported as CANCELED rather than as a result.
            if (isCancelled()) {
                onCanceled();
                return;
            }
            // The first audio timestamp is passed only for wake-up sessions.
            VoconResult result = new VoconResult(json, wakeupPhrases != null ? firstAudioMs
                    : VoconResult.REF_WAKEUP_TIMESTAMP_UNAVAILABLE);
            if (wakeupPhrases != null) {
                result.matchWakeupPhrase(wakeupPhrases);
                result.detectWakeupType();
            }
            // A result of unknown type counts as no result, and the listener gets NO_RESULT.
            if (result.getResultType() == VoconResult.ResultType.UNKNOWN) {
                fail(VoconError.Reason.NO_RESULT);
            } else {
                finish(Event.RESULT, result);
            }
        }

        @Override
        public void onCanceled() {
            fail(VoconError.Reason.CANCELED);
        }

        private synchronized boolean isCancelled() {
            return cancelled;
        }

        void fail(int reason) {
            finish(Event.ERROR, new VoconError(reason));
        }

        private void finish(int kind, Object outcome) {
            // The first outcome wins; a later result, error or cancel is ignored.
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
            }
            // Detection sessions have no result listener, so they only end here.
            if (resultListener != null) {
                post(kind, outcome);
            }
            end();
        }

        /** Stops taking audio, unloads the session's wake-up contexts and frees the recognizer. */
        private void end() {
            // Reached both from finish and from onStopAudioPull; only the first call ends audio
            // and posts an EndTask.
            synchronized (this) {
                if (cleaned) {
                    return;
                }
                cleaned = true;
                endAudio();
            }
            base.workHandler.post(new EndTask(this));
        }

        private void post(int kind, Object value) {
            base.mainHandler.post(new Event(this, kind, value));
        }
    }

    /**
     * Loads the session's contexts that the engine doesn't have yet and starts the engine on them.
     */
    static final class StartTask implements Runnable {
        final RecognitionSession session;
        final Map params;
        final List<VoconContext> contexts;
        final boolean wakeup;
        final boolean keepAudio;

        StartTask(RecognitionSession session, Map params, List<VoconContext> contexts, boolean wakeup,
                boolean keepAudio) {
            this.session = session;
            this.params = params;
            this.contexts = contexts;
            this.wakeup = wakeup;
            this.keepAudio = keepAudio;
        }

        @Override
        public void run() {
            // A session cancelled before its start reports CANCELED without starting the engine.
            if (session.isCancelled()) {
                session.onCanceled();
                return;
            }
            NativeVocon engine = session.base.nativeVocon;
            AudioType type = session.source.getAudioType();
            boolean started;
            // No contexts means plain speech detection with the given params.
            if (contexts == null) {
                started = engine.startRecognition(params, type, keepAudio, session);
            } else {
                // Wake-up contexts belong to the session and go in EndTask, while other contexts
                // stay loaded in the recognizer's list until the grammar changes.
                List<VoconContext> loaded = wakeup ? session.wakeupContexts : session.base.loadedContexts;
                for (VoconContext context : contexts) {
                    // Matched by identity, so a new context object with the same content is loaded
                    // again.
                    if (!containsSame(loaded, context)) {
                        NativeVocon.ContextError error = wakeup ? engine.loadWakeupContext(context)
                                : engine.loadContext(context);
                        // Only a fatal error stops the start; after any other error the context is
                        // still added and the run goes on.
                        if (error == NativeVocon.ContextError.FATAL) {
                            Logger.error(session.base, "Unable to load context " + context.getId());
                            session.fail(VoconError.Reason.CONTEXT_DEF_ERROR);
                            return;
                        }
                        loaded.add(context);
                    }
                }
                // Every requested context is passed to the engine, including those loaded by
                // earlier sessions.
                started = engine.startRecognitionWithContexts(params, contexts, type, keepAudio, session);
            }
            // A start the engine refuses becomes a CANT_START error for the result listener.
            if (!started) {
                session.fail(VoconError.Reason.CANT_START);
            }
        }

        /** Whether the list holds this very context (contexts compare equal by content). */
        private static boolean containsSame(List<VoconContext> list, VoconContext context) {
            for (VoconContext c : list) {
                if (c == context) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Cancels the engine's run; the engine answers through onCanceled. */
    static final class CancelTask implements Runnable {
        final RecognitionSession session;

        CancelTask(RecognitionSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Stops whatever run the engine has, not just this session's.
            session.base.nativeVocon.stopRecognition();
        }
    }

    /** Unloads a session's wake-up contexts, then frees the recognizer for the next session. */
    static final class EndTask implements Runnable {
        final RecognitionSession session;
        private boolean unloaded;

        EndTask(RecognitionSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // The first run unloads on the work handler, after any CancelTask queued before it;
            // the second runs on the main handler.
            if (!unloaded) {
                unloaded = true;
                for (VoconContext context : session.wakeupContexts) {
                    session.base.nativeVocon.unloadContext(context);
                }
                session.wakeupContexts.clear();
                session.base.mainHandler.post(this);
            } else if (session.base.session == session) {
                session.base.session = null;
            }
        }
    }

    /** A session's event for its listeners, told on the main handler. */
    static final class Event implements Runnable {
        static final int START_OF_SPEECH = 0;
        static final int END_OF_SPEECH = 1;
        static final int SIGNAL = 2;
        static final int WARNING = 3;
        static final int RESULT = 4;
        static final int ERROR = 5;

        final RecognitionSession session;
        final int kind;
        final Object value;

        Event(RecognitionSession session, int kind, Object value) {
            this.session = session;
            this.kind = kind;
            this.value = value;
        }

        @Override
        public void run() {
            switch (kind) {
                case START_OF_SPEECH:
                    // Speech events are dropped once the session is cancelled; signal events are
                    // not.
                    if (session.speechListener != null && !session.isCancelled()) {
                        session.speechListener.onStartOfSpeech();
                    }
                    break;
                case END_OF_SPEECH:
                    if (session.speechListener != null && !session.isCancelled()) {
                        session.speechListener.onEndOfSpeech();
                    }
                    break;
                case SIGNAL:
                    if (session.signalListener != null) {
                        session.signalListener.onUpdate(((Integer) value).floatValue());
                    }
                    break;
                case WARNING:
                    int code = ((Integer) value).intValue();
                    // Warning codes outside the known reason table are dropped.
                    if (session.signalListener != null && code >= 0 && code < VoconWarning.Reason.reasonTexts.length) {
                        session.signalListener.onWarning(new VoconWarning(code));
                    }
                    break;
                case RESULT:
                    // Only posted when a result listener exists, so there is no null check here.
                    session.resultListener.onResult((VoconResult) value);
                    break;
                default:
                    session.resultListener.onError((VoconError) value);
                    break;
            }
        }
    }
}
