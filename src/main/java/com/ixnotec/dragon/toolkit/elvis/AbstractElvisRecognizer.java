/*
 * Wraps a speech engine in an asynchronous recognizer API. Public methods check state on the
 * calling thread and then post Runnable tasks to workerHandler. The tasks call the engine and post
 * listener callbacks back through mainHandler, which is bound to the constructing thread. The
 * grammar, activeRecognition, activeRebuild and the flags are shared between the public methods
 * and the tasks. Because one handler runs the tasks in posting order, initialize must be called
 * before most other operations, a pending rebuild blocks new listening sessions, and release ends
 * use of the instance.
 */
package com.ixnotec.dragon.toolkit.elvis;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioEnergyListener;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base recognizer that runs its engine calls on a worker handler supplied by the subclass
 * or by the caller.
 */
abstract class AbstractElvisRecognizer extends ElvisRecognizer {
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * callbacks posted here arrive on that thread and construction needs a Looper there.
     */
    protected final Handler mainHandler;        // handler of the creating thread
    /**
     * Runs the task classes below in posting order; listBinFiles and setVerbose are called
     * directly on the caller's thread instead.
     */
    final Handler workerHandler;                 // handler used for running engine calls

    /**
     * Cached copy of the engine's logging status, refreshed by updateLoggingStatus and returned by
     * getRecognitionLoggingStatus.
     */
    int recognitionState;
    /**
     * Log file suffix recorded when logging is enabled; passed to copyDumpFiles.
     */
    String sessionId;

    final ElvisRecognizer2 engine;
    /**
     * Set to the base log file name when the engine accepts enableRecognitionLogging, and cleared
     * when copying dump files fails.
     */
    String stateDirectory;
    /**
     * Set by InitializeTask only when engine creation succeeds; save, load and adaptation tasks
     * pass it to the engine.
     */
    String stateFileName;

    /**
     * Set before the initialize task runs, so it means initialization was requested, not that it
     * succeeded.
     */
    private boolean initialized;
    /**
     * Set on the caller thread by release and set again on the worker by ReleaseTask.
     */
    boolean released;
    /**
     * Read and cleared by StopAdaptationTask so an adaptation session is ended at most once.
     */
    boolean adaptationActive;
    /**
     * The recognizer's in-memory grammar; load and clear tasks mutate this same object rather than
     * replacing it.
     */
    Grammar grammar;
    /**
     * At most one listening task is kept; each start method cancels the previous one before
     * storing its own.
     */
    RecognitionTask activeRecognition;
    /**
     * While non-null, recognition, wakeup, adaptation, speech detection and custom pronunciations
     * are rejected.
     */
    RebuildTask activeRebuild;
    String pendingMessage;
    /**
     * Holds constraint ids from setActiveConstraints or raw values from setActiveConstraintNames;
     * whichever setter ran last wins.
     */
    private final ArrayList activeConstraintIds;
    /**
     * Default phrases for the two-argument startWakeupMode; it passes a copy so later edits don't
     * reach a running task.
     */
    private final List wakeupPhrases;
    private int wakeupPenalty;

    /**
     * createHandler is called from this constructor, before any subclass instance field is
     * assigned, so an override must not depend on subclass fields.
     */
    AbstractElvisRecognizer(ElvisRecognizer2 nativeEngine, Handler workerHandler) {
        engine = nativeEngine;
        mainHandler = new Handler();
        grammar = new Grammar();
        activeConstraintIds = new ArrayList();
        wakeupPhrases = new ArrayList(0);
        wakeupPenalty = 0;

        // A null handler means the subclass supplies one through createHandler.
        if (workerHandler == null) {
            this.workerHandler = createHandler();
        } else {
            this.workerHandler = workerHandler;
        }
    }

    /**
     * Asks the engine for its model files and turns each one into model info for every known
     * language whose name matches. The frequency is converted from kHz to Hz, and only 8000 and
     * 16000 are kept. Each call returns a new list, which the filtering overloads then edit in
     * place.
     */
    public List getAvailableModels() {
        ArrayList words = new ArrayList();
        this.engine.listBinFiles(words);
        ArrayList<ElvisModelInfo> result = new ArrayList(words.size());
        while (true) {
            Iterator n = words.iterator();
            BinFileEntry entry;
            int frequencyHz;
            String quality;
            while (n.hasNext()) {
                entry = (BinFileEntry) n.next();
                // An entry with frequencyKhz 16 gives 16000 and is kept; 11 gives 11000 and is
                // dropped.
                frequencyHz = entry.frequencyKhz * 1000;
                quality = entry.quality;
                if (frequencyHz == 16000 || frequencyHz == 8000) {
                    // An entry whose language name matches no known language adds nothing; one
                    // that matches several languages adds one entry for each.
                    for (ElvisLanguage language : ElvisRecognizer.Languages.ALL_LANGUAGES) {
                        if (language.name.equals(entry.languageName)) {
                            result.add(new ElvisModelInfo(language, quality, frequencyHz));
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Removes non-matching entries in place; stepping i back keeps the element that shifts into
     * the freed slot. For [en, fr, en] filtered by en, i=1 removes fr, i drops to 0 and then
     * advances to 1, so the second en is still checked.
     */
    public List getAvailableModels(ElvisLanguage language) {
        List xs = getAvailableModels();
        for (int i = 0; i < xs.size(); i++) {
            if (!((ElvisModelInfo) xs.get(i)).language.equals(language)) {
                xs.remove(i);
                i--;
            }
        }
        return xs;
    }

    /**
     * Same in-place removal as the language filter, comparing the frequency in Hz, for example
     * 8000.
     */
    public List getAvailableModels(int frequencyHz) {
        List xs = getAvailableModels();
        for (int i = 0; i < xs.size(); i++) {
            if (((ElvisModelInfo) xs.get(i)).frequencyHz != frequencyHz) {
                xs.remove(i);
                i--;
            }
        }
        return xs;
    }

    /**
     * Requires a live, not yet initialized recognizer and non-null config and state file name; the
     * listener may be null.
     */
    public void initialize(final ElvisConfig config, final String stateFileName, final InitializeListener initializeListener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, !initialized, "Already initialized");
        Preconditions.checkNotNull("stateFileName", stateFileName);
        Preconditions.checkNotNull("config", config);

        // Set before posting, so a second call fails at once even though the engine is created
        // later on the worker.
        initialized = true;

        // InitializeTask reports success through onLoaded on the main handler.
        workerHandler.post(new InitializeTask(this, stateFileName, config, initializeListener));
    }

    public void initialize(final ElvisConfig config, final String stateFileName) {
        initialize(config, stateFileName, null);
    }

    /**
     * Without initialization there is no engine work, so the listener is called synchronously on
     * the caller's thread.
     */
    public void release(final ReleaseListener releaseListener) {
        Preconditions.checkState(this, !released);
        if (!initialized) {
            released = true;
            if (releaseListener != null)
                releaseListener.onReleased(this);
        } else {
            // The stop-adaptation task is posted before ReleaseTask, and handler order runs it
            // before the engine is destroyed.
            cancelActiveRecognition();
            stopAdaptation();
            released = true;
            workerHandler.post(new ReleaseTask(this, releaseListener));
        }
    }

    public void release() {
        release(null);
    }

    /**
     * Requires initialization. Because InitializeTask was posted earlier to the same handler, it
     * has run before SaveTask reads stateFileName.
     */
    public void saveState(final SaveListener saveListener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        // The grammar object is captured now and saved on the worker when the task runs.
        final Grammar savedGrammar = this.grammar;
        workerHandler.post(new SaveTask(this, savedGrammar, saveListener));
    }

    public void saveState() {
        saveState(null);
    }

    /**
     * A null grammar means only the saved state is reloaded, with no rebuild afterwards.
     */
    public void loadState(RebuildListener rebuildListener) {
        loadStateAndGrammar(null, rebuildListener);
    }

    /**
     * Cancels any rebuild and recognition and empties the in-memory grammar so LoadStateTask can
     * refill it from the saved state. When a new grammar is given, its RebuildTask is stored as
     * activeRebuild now, which blocks new sessions until the rebuild ends; LoadStateTask starts it
     * after loading. The listener is required because LoadStateTask reports to it whenever no
     * rebuild follows.
     */
    public void loadStateAndGrammar(Grammar grammar, final RebuildListener rebuildListener) {
        Preconditions.checkNotNull("rebuildListener", rebuildListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        cancelRebuild();
        cancelRecognition();
        this.grammar.clearConstraints();
        this.grammar.clearSlots();
        RebuildTask task = null;
        if (grammar != null)
            task = new RebuildTask(this, grammar, this.grammar, rebuildListener);

        activeRebuild = task;
        workerHandler.post(new LoadStateTask(this, task, rebuildListener, grammar));
    }

    /**
     * Replaces any pending rebuild with one from the current grammar to the given one, started
     * immediately on the caller's thread.
     */
    public void loadGrammar(Grammar grammar, RebuildListener rebuildListener) {
        Preconditions.checkNotNull("grammar", grammar);
        Preconditions.checkNotNull("listener", rebuildListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        cancelRebuild();
        cancelRecognition();
        activeRebuild = new RebuildTask(this, grammar, this.grammar, rebuildListener);
        activeRebuild.start(false);
    }

    /**
     * Has no checks of its own, but cancelRecognition applies the released and initialized checks.
     * The empty list is passed to onComplete as the skipped list.
     */
    public void clearGrammar(RebuildListener rebuildListener) {
        cancelRebuild();
        cancelRecognition();
        ArrayList arrayList = new ArrayList();
        workerHandler.post(new ClearGrammarTask(this, rebuildListener, arrayList));
    }

    public void clearAdaptation(AdaptationStepListener adaptationStepListener) {
        clearAdaptation(false, adaptationStepListener);
    }

    /**
     * Posted without any state checks; allModels selects clearing all models rather than only this
     * state file's adaptation.
     */
    public void clearAdaptation(boolean allModels, final AdaptationStepListener adaptationStepListener) {
        workerHandler.post(new ClearAdaptationTask(this, adaptationStepListener, allModels));
    }

    /**
     * Does nothing when no rebuild is pending.
     */
    public void cancelRebuild() {
        if (activeRebuild != null) {
            activeRebuild.cancel();
            activeRebuild = null;
        }
    }

    /**
     * Looks up the in-memory grammar, which reflects load and clear tasks only after they have
     * run.
     */
    public Constraint findConstraint(String name) {
        return grammar.getConstraintByName(name);
    }

    public WordSlot findWordSlot(String name) {
        return grammar.getWordSlotByName(name);
    }

    /**
     * Called only from the constructor, and only when no handler was passed.
     */
    abstract protected Handler createHandler();

    /**
     * Stores getId() of each element, so every element must be a Constraint. A null list leaves
     * the active set empty.
     */
    public void setActiveConstraints(List constraintNames) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        activeConstraintIds.clear();
        if (constraintNames != null) {
            activeConstraintIds.ensureCapacity(constraintNames.size());

            Iterator it = constraintNames.iterator();
            while (it.hasNext()) {
                activeConstraintIds.add(((Constraint) it.next()).getId());
            }
        }
    }

    /**
     * Stores the given values unchanged in the same list that setActiveConstraints fills.
     */
    public void setActiveConstraintNames(List constraintNames) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        activeConstraintIds.clear();
        if (constraintNames != null) {
            activeConstraintIds.addAll(constraintNames);
        }
    }

    /**
     * Rejected while a rebuild is pending. The task keeps the caller's list and reads it later on
     * the worker, so edits made before the task runs are seen.
     */
    public void setCustomPronunciations(final List words) {
        Preconditions.checkNotNull("words", words);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, activeRebuild == null, "A rebuild is in progress");
        workerHandler.post(new CustomPronunciationsTask(this, words));
    }

    /**
     * Copies the elements; null clears the defaults.
     */
    public void setWakeupPhrases(List wakeupPhrases) {
        this.wakeupPhrases.clear();
        if (wakeupPhrases != null) {
            this.wakeupPhrases.addAll(wakeupPhrases);
        }
    }

    public void setWakeupPenalty(int penalty) {
        wakeupPenalty = penalty;
    }

    /**
     * Passes a snapshot of the active constraints so later setter calls don't change the running
     * task; no energy listener is used.
     */
    public final void startRecognition(AudioSource audioSource, SpeechDetectionListener speechDetectionListener, ResultListener resultListener) {
        startRecognition(audioSource,
                new ArrayList(activeConstraintIds),
                speechDetectionListener,
                null,
                resultListener);
    }

    public void startRecognition(AudioSource audioSource, List activeConstraintNames,
                                 SpeechDetectionListener speechDetectionListener,
                                 ResultListener resultListener) {
        startRecognition(audioSource, activeConstraintNames, speechDetectionListener,
                null, resultListener);
    }

    /**
     * Requires initialization, no pending rebuild, and non-null audio source, constraint list and
     * result listener. The speech detection listener may be null.
     */
    public void startRecognition(AudioSource audioSource, List activeConstraintNames,
                                 SpeechDetectionListener speechDetectionListener,
                                 AudioEnergyListener audioEnergyListener,
                                 ResultListener resultListener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, activeRebuild == null, "A rebuild is in progress");
        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkNotNull("activeConstraintNames", activeConstraintNames);
        Preconditions.checkNotNull("resultListener", resultListener);
        if (activeRebuild == null) {
            // Any previous listening task is cancelled before the new one is stored and started.
            cancelRecognition();
            activeRecognition =
                    new RecognitionTask(this,
                            grammar,
                            resultListener,
                            speechDetectionListener,
                            audioEnergyListener,
                            null);
            activeRecognition.startRecognition(audioSource, activeConstraintNames);
        }
    }

    /**
     * The listener is required because AdaptationCheckTask calls it unconditionally.
     */
    public void checkAdaptationStatus(AdaptationCheckListener adaptationCheckListener) {
        Preconditions.checkNotNull("adaptationCheckListener", adaptationCheckListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        workerHandler.post(new AdaptationCheckTask(this, adaptationCheckListener));
    }

    /**
     * WakeupCheckTask copies the list in its constructor on the caller's thread, so later edits by
     * the caller don't affect the check.
     */
    public void checkWakeupPhrases(final List list, final WakeupCheckListener wakeupCheckListener) {
        Preconditions.checkNotNull("wakeupPhrases", list);
        Preconditions.checkNotNull("wakeupCheckListener", wakeupCheckListener);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        workerHandler.post(new WakeupCheckTask(this, wakeupCheckListener, list));
    }

    // Engine wakeup modes: 0 is regular, 1 is seamless.
    public final void startWakeupMode(AudioSource audioSource, ResultListener resultListener) {
        // Uses copies of the stored phrases and penalty, no retry timeout, and regular mode.
        startWakeupMode(audioSource,
                new ArrayList(wakeupPhrases),
                wakeupPenalty,
                0,
                0,
                resultListener);
    }

    public void startWakeupMode(AudioSource audioSource, List list, ResultListener resultListener) {
        // Penalty 0, no timeout, regular mode.
        startWakeupMode(audioSource, list, 0, 0, 0, resultListener);
    }

    public void startWakeupMode(AudioSource audioSource, List list, int wakeupPenalty,
                                ResultListener resultListener) {
        startWakeupMode(audioSource, list, wakeupPenalty, 0,
                0, resultListener);
    }

    public void startSeamlessWakeupMode(AudioSource audioSource, List list, int wakeupPenalty,
                                        ResultListener resultListener) {
        // Seamless mode with a fixed 1000 ms timeout.
        startWakeupMode(audioSource,
                list,
                wakeupPenalty,
                1000,
                1,
                resultListener);
    }

    public void startWakeupMode(AudioSource audioSource, List list, int wakeupPenalty,
                                int pauseDurationMs, ResultListener resultListener) {
        // The mode follows the pause: 500 gives mode 1 (seamless) and 0 gives mode 0. A negative
        // pause picks mode 0 and is then rejected by the full overload's check.
        startWakeupMode(audioSource, list, wakeupPenalty, pauseDurationMs,
                (pauseDurationMs > 0) ? 1
                        : 0, resultListener);
    }

    public void startWakeupMode(AudioSource audioSource,
                                List wakeupPhrases,
                                int wakeupPenalty,
                                int retryTimeoutMs,
                                int engineWakeupMode,
                                ResultListener resultListener) {
        // Requires the timeout to be at least 0 and the mode to be 0 or 1. The wakeup task gets
        // only the result listener and no detection or adaptation listener.
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, activeRebuild == null, "A rebuild is in progress");
        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkNotNull("wakeupPhrases", wakeupPhrases);
        Preconditions.checkArgument("pauseDurationMs", "greater than 0", retryTimeoutMs >= 0);
        Preconditions.checkArgument("engineWakeupMode", "REGULAR or SEAMLESS",
                engineWakeupMode == 0
                        || engineWakeupMode == 1);
        Preconditions.checkNotNull("resultListener", resultListener);
        if (activeRebuild == null) {
            cancelRecognition();
            activeRecognition = new RecognitionTask(this, grammar, resultListener, null, null, null);
            activeRecognition.startWakeup(audioSource, wakeupPhrases, wakeupPenalty, retryTimeoutMs,
                    engineWakeupMode);
        }
    }

    /**
     * Same as the full overload with no energy listener.
     */
    public final void startAdaptation(AudioSource audioSource, String referenceText,
                                      boolean stopOnRecognition,
                                      SpeechDetectionListener speechDetectionListener,
                                      AdaptationStepListener adaptationStepListener) {
        startAdaptation(audioSource, referenceText, stopOnRecognition, speechDetectionListener,
                null, adaptationStepListener);
    }

    public final void startAdaptation(AudioSource audioSource, String referenceText,
                                      boolean stopOnRecognition,
                                      SpeechDetectionListener speechDetectionListener,
                                      AudioEnergyListener audioEnergyListener,
                                      AdaptationStepListener adaptationStepListener) {
        // Reference text and step listener are required. The task gets no result listener and
        // reports through the adaptation step listener instead.
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, activeRebuild == null, "A rebuild is in progress");
        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkNotNull("phrase", referenceText);
        Preconditions.checkNotNull("stepListener", adaptationStepListener);
        if (activeRebuild == null) {
            cancelRecognition();
            activeRecognition =
                    new RecognitionTask(this,
                            grammar,
                            null,
                            speechDetectionListener,
                            audioEnergyListener,
                            adaptationStepListener);
            activeRecognition.startAdaptation(audioSource, referenceText, stopOnRecognition);
        }
    }

    /**
     * Only queues StopAdaptationTask, which acts only if adaptationActive is set when it runs; an
     * active recognition task is left running.
     */
    public void abortAdaptation() {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);

        stopAdaptation();
    }

    /**
     * Does nothing when no listening task is active.
     */
    public final void stopListening() {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        if (activeRecognition != null) {
            activeRecognition.stopListening(false);
        }
    }

    public final void cancelRecognition() {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        cancelActiveRecognition();
    }

    /**
     * Defaults: 1500 ms silence, no ignored lead-in, end-of-silence detection on.
     */
    public final void startSpeechDetection(AudioSource audioSource,
                                           SpeechDetectionListener speechDetectionListener) {
        startSpeechDetection(audioSource,
                1500,
                0,
                true,
                speechDetectionListener,
                null);
    }

    public final void startSpeechDetection(AudioSource audioSource, boolean longSpeechSilence,
                                           SpeechDetectionListener speechDetectionListener) {
        // Chooses 1500 ms of silence for long pauses and 900 ms otherwise.
        startSpeechDetection(audioSource,
                longSpeechSilence ? 1500 : 900,
                0,
                true,
                speechDetectionListener,
                null);
    }

    public final void startSpeechDetection(AudioSource audioSource, int silenceDurationMs,
                                           SpeechDetectionListener speechDetectionListener) {
        startSpeechDetection(audioSource,
                silenceDurationMs,
                0,
                true,
                speechDetectionListener,
                null);
    }

    public final void startSpeechDetection(AudioSource audioSource, int silenceDurationMs,
                                           SpeechDetectionListener speechDetectionListener,
                                           AudioEnergyListener audioEnergyListener) {
        startSpeechDetection(audioSource,
                silenceDurationMs,
                0,
                true,
                speechDetectionListener,
                audioEnergyListener);
    }

    /**
     * Silence must be above 0 ms and the ignore span at least 0 ms. Only the speech detection
     * listener and optional energy listener are attached.
     */
    public final void startSpeechDetection(AudioSource audioSource, int silenceDurationMs,
                                           int ignoreDurationMs, boolean endOfSilence,
                                           SpeechDetectionListener speechDetectionListener,
                                           AudioEnergyListener audioEnergyListener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, initialized);
        Preconditions.checkState(this, activeRebuild == null, "A rebuild is in progress");
        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkArgument("silenceDurationMs", "> 0", silenceDurationMs > 0);
        Preconditions.checkArgument("ignoreDurationMs", ">= 0", ignoreDurationMs >= 0);
        Preconditions.checkNotNull("speechDetectionListener", speechDetectionListener);
        if (activeRebuild == null) {
            cancelRecognition();
            activeRecognition =
                    new RecognitionTask(this,
                            grammar,
                            null,
                            speechDetectionListener,
                            audioEnergyListener,
                            null);
            activeRecognition.startSpeechDetection(audioSource, silenceDurationMs, ignoreDurationMs, endOfSilence);
        }
    }

    /**
     * Same as the full overload with no options.
     */
    public void enableRecognitionLogging(String baseLogFileName, String logFileSuffix, int moduleNames) {
        enableRecognitionLogging(baseLogFileName, logFileSuffix, moduleNames, null);
    }

    /**
     * Needs only a live recognizer, not initialization; the status is refreshed once the task
     * runs.
     */
    public void enableRecognitionLogging(String baseLogFileName, String logFileSuffix, int moduleNames, String options) {
        Preconditions.checkState(this, !released);

        workerHandler.post(new EnableLoggingTask(this, logFileSuffix, moduleNames, options, baseLogFileName));
    }

    /**
     * Called directly on the caller's thread, not through the worker.
     */
    public void enableVerboseAndroidLogging(boolean enabled) {
        engine.setVerbose(enabled);
    }

    /**
     * Returns the cached value that updateLoggingStatus last set, without querying the engine.
     */
    public int getRecognitionLoggingStatus() {
        return recognitionState;
    }

    /**
     * Clears the grammar and reports the outcome to the language listener as a boolean.
     */
    public void onApplicationLanguageChange(Object userData, LanguageEvent.Listener listener) {
        clearGrammar(new LanguageChangeListener(this, listener));
    }

    /**
     * Returns the highest model quality available for the given language and frequency,
     * falling back to the lowest one when no model matches.
     */
    String getBestModelQuality(String languageName, int frequencyHz) {
        // Rank is the array index. A quality not in this array counts as index 0, and when no
        // model matches, qualities[0] is returned.
        String[] qualities = {"sigproc", "vs4uc", "vs45std", "vs45prem"};
        int bestIndex = 0;
        for (ElvisModelInfo info : (List<ElvisModelInfo>) getAvailableModels()) {
            // Models at 16000 Hz with qualities "vs4uc" and "vs45prem" give indices 1 and 3, so
            // "vs45prem" is returned.
            if (languageName.equals(info.language.name) && frequencyHz == info.frequencyHz) {
                int index = 0;
                for (int q = 0; q < qualities.length; q++) {
                    if (qualities[q].equals(info.quality)) {
                        index = q;
                    }
                }
                if (index > bestIndex) {
                    bestIndex = index;
                }
            }
        }
        return qualities[bestIndex];
    }

    /**
     * Takes over the engine's logging status; status 3 needs the logging to be enabled
     * on the engine, otherwise the status becomes 4.
     */
    void updateLoggingStatus() {
        // Acts only when the engine status differs from the cached one. Because status 4 is cached
        // while the engine still reports 3, every later call repeats the check. For example, after
        // a failed copy the directory is null, so the next call sets 4 again without copying.
        int engineStatus = engine.getRecognitionLoggingStatus();
        if (recognitionState != engineStatus) {
            if (engineStatus == 3) {
                // Without a recorded directory there is nowhere to copy dumps, so status 4 is
                // cached instead of 3.
                if (stateDirectory == null) {
                    recognitionState = 4;
                    return;
                }
                if (!engine.copyDumpFiles(stateDirectory, sessionId)) {
                    // Forgetting the directory makes later status-3 checks fall to 4 without
                    // retrying the copy.
                    stateDirectory = null;
                    recognitionState = 4;
                    return;
                }
            }
            recognitionState = engineStatus;
        }
    }

    /**
     * Keeps the task in a local so the field is cleared only if cancel() left that same task
     * there; a task stored during cancel() is kept.
     */
    private void cancelActiveRecognition() {
        if (activeRecognition != null) {
            RecognitionTask task = activeRecognition;
            activeRecognition.cancel();
            if (task == activeRecognition) {
                activeRecognition = null;
            }
        }
    }

    /**
     * Asynchronous and unchecked; the flag test in the task decides whether anything happens.
     */
    private void stopAdaptation() {
        workerHandler.post(new StopAdaptationTask(this));
    }

    /** Creates the engine for the configured model and loads the saved adaptation. */
    static final class InitializeTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final String stateFileName;
        final ElvisConfig config;
        final InitializeListener listener;

        InitializeTask(AbstractElvisRecognizer recognizer, String stateFileName, ElvisConfig config,
                InitializeListener listener) {
            this.recognizer = recognizer;
            this.stateFileName = stateFileName;
            this.config = config;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Creates the engine from the config's language, sampling rate and model file. Only on
            // success are the state file name recorded and the saved adaptation loaded, and the
            // load result is not used. The listener gets success on the main handler.
            final boolean success = recognizer.engine.createElvis(config.language, config.samplingRate, config.binFile);
            if (success) {
                recognizer.stateFileName = stateFileName;
                recognizer.engine.loadAdaptation(stateFileName);
            }
            if (listener != null) {
                recognizer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(recognizer, success);
                    }
                });
            }
        }
    }

    /** Turns on the engine's recognition logging; dumps go to the directory with the suffix as prefix. */
    static final class EnableLoggingTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final String logFileSuffix;
        final int moduleNames;
        final String options;
        final String baseLogFileName;

        EnableLoggingTask(AbstractElvisRecognizer recognizer, String logFileSuffix, int moduleNames, String options,
                String baseLogFileName) {
            this.recognizer = recognizer;
            this.logFileSuffix = logFileSuffix;
            this.moduleNames = moduleNames;
            this.options = options;
            this.baseLogFileName = baseLogFileName;
        }

        @Override
        public void run() {
            // The directory and suffix are recorded only if the engine accepts logging, but the
            // status is refreshed either way so a refused request is still reflected.
            if (recognizer.engine.enableRecognitionLogging(logFileSuffix, moduleNames, options)) {
                recognizer.stateDirectory = baseLogFileName;
                recognizer.sessionId = logFileSuffix;
            }
            recognizer.updateLoggingStatus();
        }
    }

    /** Tells a language change listener how clearing the grammar went. */
    static final class LanguageChangeListener implements RebuildListener {
        final AbstractElvisRecognizer recognizer;
        final LanguageEvent.Listener listener;

        LanguageChangeListener(AbstractElvisRecognizer recognizer, LanguageEvent.Listener listener) {
            this.recognizer = recognizer;
            this.listener = listener;
        }

        /**
         * The grammar and skipped list are ignored; only success or failure reaches the language
         * listener.
         */
        @Override
        public void onComplete(Grammar grammar, List list) {
            if (listener != null) {
                listener.onComplete(true);
            }
        }

        @Override
        public void onError(ElvisError error) {
            if (listener != null) {
                listener.onComplete(false);
            }
        }
    }

    /** Ends an adaptation session that is still open, discarding it. */
    static final class StopAdaptationTask implements Runnable {
        final AbstractElvisRecognizer recognizer;

        StopAdaptationTask(AbstractElvisRecognizer recognizer) {
            this.recognizer = recognizer;
        }

        @Override
        public void run() {
            // The flag test keeps a second stop from ending the engine session again.
            if (recognizer.adaptationActive) {
                recognizer.adaptationActive = false;
                recognizer.engine.endAdaptationSession(recognizer.stateFileName, true);
            }
        }
    }

    /**
     * Destroys the engine on the worker after every task queued before it, marks the recognizer
     * released, and notifies the optional listener on the main handler.
     */
    static final class ReleaseTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final ReleaseListener listener;

        ReleaseTask(AbstractElvisRecognizer recognizer, ReleaseListener listener) {
            this.recognizer = recognizer;
            this.listener = listener;
        }

        @Override
        public void run() {
            recognizer.engine.destroyElvis();
            recognizer.released = true;
            if (listener != null) {
                recognizer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReleased(recognizer);
                    }
                });
            }
        }
    }

    /** Saves the compiled grammar and its description under the state file name. */
    static final class SaveTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final Grammar grammar;
        final SaveListener listener;

        SaveTask(AbstractElvisRecognizer recognizer, Grammar grammar, SaveListener listener) {
            this.recognizer = recognizer;
            this.grammar = grammar;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Reads stateFileName on the worker, where InitializeTask set it; the outcome goes to
            // the optional listener.
            final boolean success = recognizer.engine.saveGrammar(recognizer.stateFileName, grammar);
            if (listener != null) {
                recognizer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaved(recognizer, success);
                    }
                });
            }
        }
    }

    /**
     * Loads the saved grammar and adaptation into a fresh engine; then builds the new grammar, if
     * any, over it.
     */
    static final class LoadStateTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final RebuildTask rebuild;
        final RebuildListener listener;
        final Grammar newGrammar;

        LoadStateTask(AbstractElvisRecognizer recognizer, RebuildTask rebuild, RebuildListener listener,
                Grammar newGrammar) {
            this.recognizer = recognizer;
            this.rebuild = rebuild;
            this.listener = listener;
            this.newGrammar = newGrammar;
        }

        @Override
        public void run() {
            recognizer.engine.isReady();
            // Loads the saved grammar and adaptation for the state file. A returned grammar's
            // slots and constraints are merged into the in-memory grammar, which the caller
            // emptied beforehand.
            final Grammar loaded = recognizer.engine.loadGrammar(recognizer.stateFileName);
            recognizer.engine.loadAdaptation(recognizer.stateFileName);
            if (loaded != null) {
                recognizer.grammar.addSlots(loaded.getSlots());
                recognizer.grammar.addConstraints(loaded.getConstraints());
            }
            // When a rebuild follows, it takes over reporting to the listener, so no completion is
            // posted here.
            if (rebuild != null) {
                rebuild.start(true);
                return;
            }
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Success reports the refilled grammar with an empty skipped list; no saved
                    // grammar reports REBUILD_FAILED.
                    if (loaded != null) {
                        listener.onComplete(recognizer.grammar, new ArrayList());
                    } else {
                        listener.onError(new ElvisError(ElvisError.REBUILD_FAILED, "No saved state"));
                    }
                }
            });
        }
    }

    /**
     * Clears constraints in the engine on the worker, then clears the in-memory grammar on the
     * main thread whether or not the engine call succeeded.
     */
    static final class ClearGrammarTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final RebuildListener listener;
        final List skipped;

        ClearGrammarTask(AbstractElvisRecognizer recognizer, RebuildListener listener, List skipped) {
            this.recognizer = recognizer;
            this.listener = listener;
            this.skipped = skipped;
        }

        @Override
        public void run() {
            final boolean success = recognizer.engine.clearConstraints();
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recognizer.grammar.clearConstraints();
                    recognizer.grammar.clearSlots();
                    if (listener == null) {
                        return;
                    }
                    // The listener is optional; success gives the emptied grammar and the caller's
                    // skipped list, and failure gives REBUILD_FAILED.
                    if (success) {
                        listener.onComplete(recognizer.grammar, skipped);
                    } else {
                        listener.onError(new ElvisError(ElvisError.REBUILD_FAILED, "Unable to clear the grammar"));
                    }
                }
            });
        }
    }

    /** Deletes the adaptation of this state file, or of all models. */
    static final class ClearAdaptationTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final AdaptationStepListener listener;
        final boolean allModels;

        ClearAdaptationTask(AbstractElvisRecognizer recognizer, AdaptationStepListener listener, boolean allModels) {
            this.recognizer = recognizer;
            this.listener = listener;
            this.allModels = allModels;
        }

        @Override
        public void run() {
            // The outcome goes to the optional step listener on the main handler.
            final boolean success = recognizer.engine.clearAdaptation(recognizer.stateFileName, allModels);
            if (listener != null) {
                recognizer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStepComplete(success);
                    }
                });
            }
        }
    }

    /**
     * Registers each word with the engine on the worker. A nonzero return is logged as a warning
     * and the loop continues; no listener is told the outcome.
     */
    static final class CustomPronunciationsTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final List words;

        CustomPronunciationsTask(AbstractElvisRecognizer recognizer, List words) {
            this.recognizer = recognizer;
            this.words = words;
        }

        @Override
        public void run() {
            for (Object word : words) {
                // Every element must be a Word, or the cast fails.
                if (recognizer.engine.addExternalPronunciation((Word) word) != 0) {
                    Logger.warn(recognizer, "No pronunciation added for " + word);
                }
            }
        }
    }

    /**
     * Asks the engine whether the state file has adaptation and posts the answer to the listener
     * on the main handler.
     */
    static final class AdaptationCheckTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final AdaptationCheckListener listener;

        AdaptationCheckTask(AbstractElvisRecognizer recognizer, AdaptationCheckListener listener) {
            this.recognizer = recognizer;
            this.listener = listener;
        }

        @Override
        public void run() {
            final boolean adapted = recognizer.engine.checkAdaptationStatus(recognizer.stateFileName);
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(adapted);
                }
            });
        }
    }

    /** Keeps the phrases the engine can spot. */
    static final class WakeupCheckTask implements Runnable {
        final AbstractElvisRecognizer recognizer;
        final WakeupCheckListener listener;
        final List phrases;

        WakeupCheckTask(AbstractElvisRecognizer recognizer, WakeupCheckListener listener, List phrases) {
            this.recognizer = recognizer;
            this.listener = listener;
            // Copied on the caller's thread so the worker sees the list as it was at call time.
            this.phrases = new ArrayList(phrases);
        }

        @Override
        public void run() {
            // Keeps the accepted phrases in the caller's order.
            final List<String> spottable = new ArrayList<String>();
            for (Object phrase : phrases) {
                if (recognizer.engine.checkWakeupPhrase((String) phrase)) {
                    spottable.add((String) phrase);
                }
            }
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(spottable);
                }
            });
        }
    }
}
