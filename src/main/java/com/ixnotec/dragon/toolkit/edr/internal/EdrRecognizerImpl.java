/*
 * Drives a single native dictation recognizer from Java. Each public call wraps its work in a
 * Runnable task and posts it to one handler, so the native calls run in posting order on that
 * handler's thread. Listener callbacks are posted back to a Handler bound to the constructing
 * thread. InitializeTask creates the static DictationRecognizer that all instances share, and
 * releaseRecognizer deletes it. Starting, stopping and cancelling recognition block the caller in
 * postAndWait until the task reports a code through notifyResult. A RecognitionSession feeds audio
 * chunks to the recognizer as AudioBufferTasks and turns native events into EdrResult callbacks,
 * finishing with an empty end-of-recognition result.
 */
package com.ixnotec.dragon.toolkit.edr.internal;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.AudioType.Encoding;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.data.Data.Dictionary;
import com.ixnotec.dragon.toolkit.edr.EdrConfig;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer.AwakeStateListener;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer.InitializeListener;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer.ProfileListener;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer.RebuildListener;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer.RecognitionListener;
import com.ixnotec.dragon.toolkit.edr.EdrRecognizer.ReleaseListener;
import com.ixnotec.dragon.toolkit.edr.EdrResult;
import com.ixnotec.dragon.toolkit.edr.UserVocabulary;
import com.ixnotec.dragon.toolkit.edr.internal.jni.DictationRecognizer;
import com.ixnotec.dragon.toolkit.edr.internal.jni.EDRMutableRecognizerEvent;
import com.ixnotec.dragon.toolkit.edr.internal.jni.EDRRecognizerEvent;
import com.ixnotec.dragon.toolkit.edr.internal.jni.EDRReturnCode;
import com.ixnotec.dragon.toolkit.edr.internal.jni.Event;
import com.ixnotec.dragon.toolkit.edr.internal.jni.EventResults;
import com.ixnotec.dragon.toolkit.edr.internal.jni.IDictationRecognizerListener;
import com.ixnotec.dragon.toolkit.edr.internal.jni.Size;
import com.ixnotec.dragon.toolkit.edr.internal.jni.StringArray;
import com.ixnotec.dragon.toolkit.edr.internal.jni.StringMap;
import com.ixnotec.dragon.toolkit.edr.internal.jni.edr;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.WorkerThread;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is the implementation of an EDR engine.
 * 
 */
public class EdrRecognizerImpl extends EdrRecognizer {
    /**
     * Set to true only after every library below has loaded without an UnsatisfiedLinkError.
     */
    static public boolean nativeLoaded = false;
    static {
        // The libraries load in this fixed order, and the first failure skips the rest. The error
        // is logged and not rethrown, so the class still initializes, with nativeLoaded left
        // false.
        try {
            System.loadLibrary("crystax");
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mrec");
            System.loadLibrary("textproc");
            System.loadLibrary("server");
            System.loadLibrary("dmt_edr");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.error(EdrRecognizerImpl.class, "Failed to load native library.", e);
        }
    }

    /**
     * Static, so one native recognizer is shared by every instance. InitializeTask creates it on
     * first use, and releaseRecognizer deletes it and sets it back to null.
     */
    static DictationRecognizer recognizer = null;
    static ArgumentChecker argumentChecker = new ArgumentChecker();

    /**
     * Holds the active recognition, or null. It is read and replaced only inside blocks
     * synchronized on this instance, because both the tasks and handleEvent change it.
     */
    RecognitionSession session = null;

    /**
     * Created on the constructing thread, so all listener notifications run on that thread's
     * Looper. The constructor must therefore run on a thread that has a Looper.
     */
    final Handler mainHandler = new Handler();
    /**
     * Every task is posted here. It is either the handler of this instance's own worker thread or
     * the handler passed to the constructor.
     */
    final Handler handler;
    private final WorkerThread workerThread;

    /**
     * lock, resultReady, done and returnCode form a single-slot handoff. postAndWait clears done
     * and waits, and notifyResult stores the code, sets done and signals.
     */
    final Lock lock = new ReentrantLock();
    final Condition resultReady = lock.newCondition();
    /**
     * Stays FAILED until a task reports. postAndWait returns whatever is stored here once done is
     * true.
     */
    EDRReturnCode returnCode = EDRReturnCode.EDRRETURNCODE_FAILED;
    boolean done = false;

    /**
     * Instantiates the EDR engine
     */
    public EdrRecognizerImpl() {
        // This instance owns the thread: it is started here and stopped in release.
        workerThread = new WorkerThread("com.ixnotec.dragon.toolkit.edr.internal.EdrRecognizerImpl");
        workerThread.start();
        this.handler = workerThread.getHandler();
    }
    
    /**
     * Instantiates the EDR engine using the given handler for its operations.
     * @param handler to post operations to
     */
    public EdrRecognizerImpl(Handler handler) {
        // Only null is rejected. With a handler passed in, workerThread stays null, so release
        // leaves that handler's thread running.
        Preconditions.checkNotNull("workerThread", handler);
        workerThread = null;
        this.handler = handler;
    }

    /**
     * Initialize the EDR engine
     * 
     * @param engineConfig The EDR configuration model.
     * @param listener The listener to be notified when the initialize process completes.
     */
    @Override
    public void initialize(EdrConfig engineConfig, InitializeListener listener) {
        Preconditions.checkNotNull("config", engineConfig);
        // Posted without waiting. The outcome arrives only through the listener, on the main
        // handler.
        handler.post(new InitializeTask(this, this, listener, engineConfig));
    }

    /**
     * Release the EDR engine and the associated resources
     * 
     * @param listener the listener to be notified when the release process completes.
     */
    @Override
    public void release(ReleaseListener listener) {
        handler.post(new ReleaseTask(this, listener));
        // If we allocated our own thread, we dispose it of it now
        if (workerThread != null) {
            // Only a thread this instance created is stopped.
            workerThread.stop();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#startRecognition(com.ixnotec.dragon.toolkit.audio.AudioSource, com.ixnotec.dragon.toolkit.data.Data.Dictionary, com.ixnotec.dragon.toolkit.edr.EdrRecognizer.RecognitionListener)
     */
    @Override
    public void startRecognition(AudioSource audioSource, Dictionary globalContext, RecognitionListener listener) {
        Preconditions.checkNotNull("audioSource", audioSource);

        AudioType audioType = audioSource.getAudioType();
        // Only 16-bit PCM at 16000 Hz passes. Any other format, such as PCM_16 at 8000 Hz, is
        // rejected before any task is posted, so the caller does not block.
        if ((audioType.encoding != Encoding.PCM_16) || (audioType.frequency != 16000)) {
            Logger.error(this, "Supports only PCM 16 kHz with 16 bits per samples format.");
            if (listener != null) {
                // The listener receives the int code of INVALID_PARAMETER on the main handler.
                // Without a listener, the rejection is only logged.
                mainHandler.post(new ErrorNotifier(this, listener));
            }
            return;
        }

        // Context values are flattened to strings in a native StringMap, and entries with null
        // values are dropped. RecognitionTask deletes the map after use.
        StringMap globalContextDictionary = new StringMap();
        if (globalContext != null) {
            for (Map.Entry<String, Data> entry : (Set<Map.Entry<String, Data>>) globalContext.getEntries()) {
                Data value = entry.getValue();
                if (value != null) {
                    globalContextDictionary.setValueForKey(entry.getKey(), value.toString());
                }
            }
        }
        // Blocks until RecognitionTask has asked the native recognizer to start, and the returned
        // code is ignored here because errors reach the listener. This must not be called on the
        // handler's own thread, since the posted task could never run while the caller waits.
        postAndWait(createRecognitionTask(audioSource, globalContextDictionary, listener));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#stopListening()
     */
    @Override
    public void stopListening() {
        // Passing true also detaches the session from its audio source. The call blocks until the
        // stop task reports.
        postAndWait(createStopTask(true));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#cancelRecognition()
     */
    @Override
    public void cancelRecognition() {
        // Blocks until the cancel task runs. With no active session, the task reports
        // INVALID_IN_CURRENT_STATE without touching the recognizer.
        postAndWait(new CancelRecognitionTask(this, this));
    }

    /****************************************************************/
    /****************** User Vocabulary related action ******************/
    /****************************************************************/
    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#loadUserVocabulary(com.ixnotec.dragon.toolkit.edr.UserVocabulary, com.ixnotec.dragon.toolkit.edr.EdrRecognizer.RebuildListener)
     */
    @Override
    public void loadUserVocabulary(UserVocabulary userVocab, RebuildListener listener) {
        Preconditions.checkNotNull("userVocab", userVocab);
        // Posted without waiting. The outcome arrives as a RebuildNotifier or a
        // RebuildErrorNotifier on the main handler.
        handler.post(new LoadVocabularyTask(this, listener, userVocab));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#clearUserVocabulary(com.ixnotec.dragon.toolkit.edr.EdrRecognizer.RebuildListener)
     */
    @Override
    public void clearUserVocabulary(RebuildListener listener) {
        // The vocabulary is cleared on the handler thread. On success the listener's onComplete
        // receives null.
        handler.post(new ClearVocabularyTask(this, listener));
    }

    /****************************************************************/
    /******************** Sleep/Wake related action *********************/
    /****************************************************************/
    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#sleep(com.ixnotec.dragon.toolkit.edr.EdrRecognizer.AwakeStateListener)
     */
    @Override
    public void sleep(AwakeStateListener listener) {
        // The native result reaches the listener through an AwakeStateNotifier with awake set to
        // false.
        handler.post(new SleepTask(this, listener));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#wake(com.ixnotec.dragon.toolkit.edr.EdrRecognizer.AwakeStateListener)
     */
    @Override
    public void wake(AwakeStateListener listener) {
        // Reported through an AwakeStateNotifier with awake set to true.
        handler.post(new WakeTask(this, listener));
    }

    /****************************************************************/
    /*********************** Speaker profile related action ************************/
    /****************************************************************/
    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#resetSpeakerProfile(com.ixnotec.dragon.toolkit.edr.EdrRecognizer.ProfileListener)
     */
    @Override
    public void resetSpeakerProfile(ProfileListener listener) {
        // Posted without waiting. A null listener is allowed, and the outcome is then discarded.
        handler.post(new ResetProfileTask(this, listener));
    }

    /**
     * Nothing to do here, because listening already began when the session started.
     */
    @Override
    public void onStartOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
        // Posted without waiting and with stopAudioSource false, so the audio sink stays attached.
        // sourceClosed also ends listening through this path.
        handler.post(createStopTask(false));
    }

    /**
     * These factories give each notifier a back-reference to this instance. The tasks that call
     * them post the notifiers to mainHandler.
     */
    Runnable createReleaseNotifier(ReleaseListener listener) {
        return new ReleaseNotifier(this, listener, this);
    }

    Runnable createInitializeNotifier(EdrRecognizer edrRecognizer, boolean success, InitializeListener listener) {
        return new InitializeNotifier(this, listener, edrRecognizer, success);
    }

    Runnable createResultNotifier(EdrResult result, RecognitionListener listener) {
        return new ResultNotifier(this, listener, result);
    }

    Runnable createRebuildNotifier(UserVocabulary userVocab, RebuildListener listener) {
        return new RebuildNotifier(this, listener, userVocab);
    }

    Runnable createRebuildErrorNotifier(EDRReturnCode retCode, RebuildListener listener) {
        return new RebuildErrorNotifier(this, listener, retCode);
    }

    Runnable createRecognitionErrorNotifier(EDRReturnCode retCode, RecognitionListener listener) {
        return new RecognitionErrorNotifier(this, listener, retCode);
    }

    /**
     * Each audio chunk becomes its own task, so the native pushes happen on the handler thread in
     * arrival order.
     */
    Runnable createAudioBufferTask(short[] samples) {
        return new AudioBufferTask(this, samples);
    }

    /**
     * Stores the result of a posted task and wakes up the thread waiting in postAndWait.
     */
    void notifyResult(EDRReturnCode retCode) {
        // done is set under the lock before the signal. Because await releases the lock, a waiter
        // that checks the flag cannot miss a signal sent before its await.
        lock.lock();
        try {
            done = true;
            returnCode = retCode;
            resultReady.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unregisters every word set currently registered in the native recognizer.
     *
     * @return the first failure code, or success if all word sets were unregistered
     */
    static EDRReturnCode unregisterAllWordSets() {
        // The ids of the registered word sets are fetched into a native StringArray and walked by
        // index.
        StringArray wordSetIds = new StringArray();
        recognizer.getRegisteredWordSets(wordSetIds);
        Size count = new Size();
        wordSetIds.getSize(count);
        EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_SUCCESS;
        // With no registered sets, the loop is skipped and SUCCESS is returned.
        for (int i = 0; i < count.getValue(); i++) {
            StringBuffer wordSetId = new StringBuffer();
            wordSetIds.getStringAtIndex(i, wordSetId);
            EDRReturnCode unregisterCode = recognizer.unregisterWordSet(wordSetId.toString());
            // Every word set is still tried after a failure, but only the first non-success code
            // is kept. For example, the results SUCCESS, X, Y return X.
            if (retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                retCode = unregisterCode;
            }
        }
        // The native wrappers are deleted explicitly to free their native memory.
        count.delete();
        wordSetIds.delete();
        return retCode;
    }

    /**
     * Ends the current session and frees the native recognizer.
     */
    void releaseRecognizer() {
        // The session is cleared under the instance lock, like the other session changes. The
        // static recognizer is handled outside that lock.
        synchronized (this) {
            if (session != null) {
                session.release();
                session = null;
            }
        }
        if (recognizer != null) {
            // finish runs before delete. The static is then nulled, so the tasks that check it
            // report NOT_INITIALIZED until initialize runs again.
            recognizer.finish();
            recognizer.delete();
            recognizer = null;
        }
    }

    private EDRReturnCode postAndWait(Runnable asyncTask) {
        // If the wait is interrupted, the interrupt flag is restored and FAILED is returned. The
        // posted task still runs later.
        EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_FAILED;
        lock.lock();
        try {
            // done is cleared under the lock and before the post. A task that finishes at once
            // must take the lock in notifyResult, so it cannot set done before this wait begins.
            done = false;
            handler.post(asyncTask);
            // The loop guards against spurious wake-ups from await.
            while (!done) {
                resultReady.await();
            }
            retCode = returnCode;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }

        return retCode;
    }

    /**
     * Creates the task that starts a recognition on the given audio source.
     *
     * @param audioSource the audio to recognize
     * @param globalContext the global context values passed to the recognizer
     * @param listener the listener to be notified of results
     * @return the recognition task
     */
    private synchronized Runnable createRecognitionTask(AudioSource audioSource, StringMap globalContext, RecognitionListener listener) {
        return new RecognitionTask(this, this, audioSource, listener, globalContext);
    }

    /**
     * Creates the task that stops listening.
     *
     * @param stopAudioSource whether the audio source is stopped too
     * @return the stop task
     */
    private Runnable createStopTask(boolean stopAudioSource) {
        return new StopListeningTask(this, this, stopAudioSource);
    }

    /**
     * Makes the shared native recognizer if there is none and sets it up with the configuration.
     */
    static final class InitializeTask implements Runnable {
        final EdrRecognizerImpl impl;
        final EdrRecognizer edrRecognizer;
        final InitializeListener listener;
        final EdrConfig config;

        InitializeTask(EdrRecognizerImpl impl, EdrRecognizer edrRecognizer, InitializeListener listener,
                EdrConfig config) {
            this.impl = impl;
            this.edrRecognizer = edrRecognizer;
            this.listener = listener;
            this.config = config;
        }

        @Override
        public void run() {
            // The recognizer is created once and then reused, so a second initialize calls init
            // again on the same object.
            if (recognizer == null) {
                recognizer = new DictationRecognizer();
            }
            StringMap settings = new StringMap();
            // The configuration settings are copied into a native StringMap, which is deleted
            // right after init.
            for (Map.Entry<String, String> setting : config.getSettings().entrySet()) {
                settings.setValueForKey(setting.getKey(), setting.getValue());
            }
            EDRReturnCode retCode = recognizer.init(settings);
            settings.delete();
            if (retCode != EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                Logger.error(impl, "Unable to initialize the recognizer: " + retCode);
            }
            if (listener != null) {
                // Success is reported to the listener as a boolean, and the failing code itself
                // only goes to the log.
                impl.mainHandler.post(impl.createInitializeNotifier(edrRecognizer,
                        retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS, listener));
            }
        }
    }

    static final class ReleaseTask implements Runnable {
        final EdrRecognizerImpl impl;
        final ReleaseListener listener;

        ReleaseTask(EdrRecognizerImpl impl, ReleaseListener listener) {
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Runs on the handler thread after any task queued earlier, so pending work finishes
            // before the recognizer is freed.
            impl.releaseRecognizer();
            if (listener != null) {
                impl.mainHandler.post(impl.createReleaseNotifier(listener));
            }
        }
    }

    /** Starts the native recognition with the session as its listener; the caller waits for it. */
    static final class RecognitionTask implements Runnable {
        final EdrRecognizerImpl impl;
        final EdrRecognizer edrRecognizer;
        final AudioSource audioSource;
        final RecognitionListener listener;
        final StringMap globalContext;

        RecognitionTask(EdrRecognizerImpl impl, EdrRecognizer edrRecognizer, AudioSource audioSource,
                RecognitionListener listener, StringMap globalContext) {
            this.impl = impl;
            this.edrRecognizer = edrRecognizer;
            this.audioSource = audioSource;
            this.listener = listener;
            this.globalContext = globalContext;
        }

        @Override
        public void run() {
            // This is the default when no recognizer exists, and the listener then receives
            // NOT_INITIALIZED.
            EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_NOT_INITIALIZED;
            if (recognizer != null) {
                RecognitionSession newSession = new RecognitionSession(impl, audioSource, listener);
                // A session still active from an earlier start is cancelled natively and detached
                // from its audio before the new session replaces it. This stops the old source's
                // audio from being pushed.
                synchronized (impl) {
                    if (impl.session != null) {
                        recognizer.cancelRecognition();
                        impl.session.release();
                    }
                    impl.session = newSession;
                }
                // The new session is passed as the native event listener, so results arrive
                // through its handleEvent.
                retCode = recognizer.startRecognition(globalContext, newSession);
                if (retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                    // The audio sink is attached only after the native start succeeds. On failure
                    // the session was never started and is simply dropped.
                    newSession.start();
                } else {
                    synchronized (impl) {
                        impl.session = null;
                    }
                }
            }
            // The context map is freed on every path, including when no recognizer exists.
            globalContext.delete();
            if (retCode != EDRReturnCode.EDRRETURNCODE_SUCCESS && listener != null) {
                impl.mainHandler.post(impl.createRecognitionErrorNotifier(retCode, listener));
            }
            // Signalled last, after any error notifier has been posted, and this releases the
            // caller of startRecognition.
            impl.notifyResult(retCode);
        }
    }

    /** Ends the audio of the current recognition; the recognizer then sends its last results. */
    static final class StopListeningTask implements Runnable {
        final EdrRecognizerImpl impl;
        final EdrRecognizer edrRecognizer;
        final boolean stopAudioSource;

        StopListeningTask(EdrRecognizerImpl impl, EdrRecognizer edrRecognizer, boolean stopAudioSource) {
            this.impl = impl;
            this.edrRecognizer = edrRecognizer;
            this.stopAudioSource = stopAudioSource;
        }

        @Override
        public void run() {
            // Without an active, listening session, the stop does nothing and reports
            // INVALID_IN_CURRENT_STATE. A second stop therefore returns this code.
            EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_INVALID_IN_CURRENT_STATE;
            RecognitionSession current;
            synchronized (impl) {
                current = impl.session;
            }
            if (current != null && current.listening) {
                // listening is cleared before the native stop, so AudioBufferTasks still queued
                // behind this one push nothing more.
                current.listening = false;
                if (stopAudioSource) {
                    // Only stopListening detaches the sink here. After an end of speech, the sink
                    // stays until END_OF_RECOGNITION releases the session.
                    current.stopAudio();
                }
                // An active session implies that a recognizer exists. RecognitionTask sets a
                // session only when there is a recognizer, and releaseRecognizer clears the
                // session before nulling the recognizer.
                retCode = recognizer.stopRecognition();
            }
            // Only stopListening waits for this task; the end-of-speech post has no waiter.
            if (stopAudioSource) {
                impl.notifyResult(retCode);
            }
        }
    }

    /** Drops the current recognition; its listener hears nothing more. */
    static final class CancelRecognitionTask implements Runnable {
        final EdrRecognizerImpl impl;
        final EdrRecognizer edrRecognizer;

        CancelRecognitionTask(EdrRecognizerImpl impl, EdrRecognizer edrRecognizer) {
            this.impl = impl;
            this.edrRecognizer = edrRecognizer;
        }

        @Override
        public void run() {
            EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_INVALID_IN_CURRENT_STATE;
            // The check, the release and the native cancel all happen under the instance lock, so
            // handleEvent cannot clear the same session at the same time.
            synchronized (impl) {
                if (impl.session != null) {
                    impl.session.release();
                    impl.session = null;
                    retCode = recognizer.cancelRecognition();
                }
            }
            impl.notifyResult(retCode);
        }
    }

    /** Hands audio of the current recognition to the native recognizer. */
    static final class AudioBufferTask implements Runnable {
        final EdrRecognizerImpl impl;
        final short[] samples;

        AudioBufferTask(EdrRecognizerImpl impl, short[] samples) {
            this.impl = impl;
            this.samples = samples;
        }

        @Override
        public void run() {
            RecognitionSession current;
            synchronized (impl) {
                current = impl.session;
            }
            // Chunks queued for a stopped or ended session are dropped here instead of being
            // pushed. A failed push is only logged.
            if (current != null && current.listening && recognizer != null) {
                EDRReturnCode retCode = edr.JNIPushShortAudio(recognizer, samples);
                if (retCode != EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                    Logger.warn(impl, "Audio not taken: " + retCode);
                }
            }
        }
    }

    /** Registers the vocabulary's word sets in place of the current ones and builds them. */
    static final class LoadVocabularyTask implements Runnable {
        final EdrRecognizerImpl impl;
        final RebuildListener listener;
        final UserVocabulary userVocab;

        LoadVocabularyTask(EdrRecognizerImpl impl, RebuildListener listener, UserVocabulary userVocab) {
            this.impl = impl;
            this.listener = listener;
            this.userVocab = userVocab;
        }

        @Override
        public void run() {
            EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_NOT_INITIALIZED;
            if (recognizer != null) {
                // Every existing word set is unregistered first, so the new vocabulary replaces
                // what was registered instead of adding to it.
                retCode = unregisterAllWordSets();
                StringArray wordSetIds = new StringArray();
                // The cast expects a UserVocabularyImpl whose items are WordSetBase. getWordSets
                // returns a cloned list, so later changes to the vocabulary do not affect this
                // loop.
                for (Iterator it = ((UserVocabularyImpl) userVocab).getWordSets().iterator(); it.hasNext();) {
                    com.ixnotec.dragon.toolkit.edr.internal.jni.WordSet nativeWordSet =
                            ((WordSetBase) it.next()).toNativeWordSet();
                    // Null native sets are skipped, such as those from a word set built without a
                    // manager. After the first failure, the loop still converts the remaining sets
                    // but registers nothing more.
                    if (nativeWordSet != null && retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                        retCode = recognizer.registerWordSet(nativeWordSet);
                        StringBuffer id = new StringBuffer();
                        nativeWordSet.getId(id);
                        // Only the ids of registered sets are collected. The build runs only if
                        // every unregister and register step succeeded.
                        wordSetIds.push(id.toString());
                    }
                }
                if (retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                    retCode = recognizer.buildWordSets(wordSetIds);
                }
                wordSetIds.delete();
            }
            if (listener != null) {
                impl.mainHandler.post(retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS
                        ? impl.createRebuildNotifier(userVocab, listener)
                        : impl.createRebuildErrorNotifier(retCode, listener));
            }
        }
    }

    static final class ClearVocabularyTask implements Runnable {
        final EdrRecognizerImpl impl;
        final RebuildListener listener;

        ClearVocabularyTask(EdrRecognizerImpl impl, RebuildListener listener) {
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void run() {
            EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_NOT_INITIALIZED;
            if (recognizer != null) {
                // Word sets are unbuilt before they are unregistered. The unbuild result is not
                // checked: only the unregister result decides success.
                recognizer.unbuildWordSets();
                retCode = unregisterAllWordSets();
            }
            if (listener != null) {
                // On success, onComplete receives null because no vocabulary is loaded any more.
                impl.mainHandler.post(retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS
                        ? impl.createRebuildNotifier(null, listener)
                        : impl.createRebuildErrorNotifier(retCode, listener));
            }
        }
    }

    static final class SleepTask implements Runnable {
        final EdrRecognizerImpl impl;
        final AwakeStateListener listener;

        SleepTask(EdrRecognizerImpl impl, AwakeStateListener listener) {
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The awake-state notifier is posted even without a listener, and it checks for null
            // itself.
            EDRReturnCode retCode = recognizer == null ? EDRReturnCode.EDRRETURNCODE_NOT_INITIALIZED : recognizer.sleep();
            impl.mainHandler.post(new AwakeStateNotifier(listener, retCode, false));
        }
    }

    static final class WakeTask implements Runnable {
        final EdrRecognizerImpl impl;
        final AwakeStateListener listener;

        WakeTask(EdrRecognizerImpl impl, AwakeStateListener listener) {
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void run() {
            EDRReturnCode retCode = recognizer == null ? EDRReturnCode.EDRRETURNCODE_NOT_INITIALIZED : recognizer.wake();
            impl.mainHandler.post(new AwakeStateNotifier(listener, retCode, true));
        }
    }

    static final class AwakeStateNotifier implements Runnable {
        final AwakeStateListener listener;
        final EDRReturnCode retCode;
        final boolean awake;

        AwakeStateNotifier(AwakeStateListener listener, EDRReturnCode retCode, boolean awake) {
            this.listener = listener;
            this.retCode = retCode;
            this.awake = awake;
        }

        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                // onComplete receives the new state: false after sleep and true after wake.
                listener.onComplete(awake);
            } else {
                listener.onError(retCode.enumToInt());
            }
        }
    }

    static final class ResetProfileTask implements Runnable {
        final EdrRecognizerImpl impl;
        final ProfileListener listener;

        ResetProfileTask(EdrRecognizerImpl impl, ProfileListener listener) {
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The native reset runs even when there is no listener to tell.
            final EDRReturnCode retCode = recognizer == null ? EDRReturnCode.EDRRETURNCODE_NOT_INITIALIZED
                    : recognizer.resetSpeakerProfile();
            if (listener == null) {
                return;
            }
            // retCode is final so that this anonymous runnable can capture it.
            impl.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                        listener.onComplete();
                    } else {
                        listener.onError(retCode.enumToInt());
                    }
                }
            });
        }
    }

    /** Tells a recognition listener that its audio is of a type the engine does not take. */
    static final class ErrorNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final RecognitionListener listener;

        ErrorNotifier(EdrRecognizerImpl impl, RecognitionListener listener) {
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Always reports INVALID_PARAMETER. This notifier is posted only from the audio-format
            // check in startRecognition.
            listener.onError(EDRReturnCode.EDRRETURNCODE_INVALID_PARAMETER.enumToInt());
        }
    }

    static final class InitializeNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final InitializeListener listener;
        final EdrRecognizer edrRecognizer;
        final boolean success;

        InitializeNotifier(EdrRecognizerImpl impl, InitializeListener listener, EdrRecognizer edrRecognizer,
                boolean success) {
            this.impl = impl;
            this.listener = listener;
            this.edrRecognizer = edrRecognizer;
            this.success = success;
        }

        @Override
        public void run() {
            // listener is not null here, because every task checks it before posting a notifier of
            // this kind.
            listener.onInitialized(edrRecognizer, success);
        }
    }

    static final class ReleaseNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final ReleaseListener listener;
        final EdrRecognizer edrRecognizer;

        ReleaseNotifier(EdrRecognizerImpl impl, ReleaseListener listener, EdrRecognizer edrRecognizer) {
            this.impl = impl;
            this.listener = listener;
            this.edrRecognizer = edrRecognizer;
        }

        @Override
        public void run() {
            listener.onReleased(edrRecognizer);
        }
    }

    static final class ResultNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final RecognitionListener listener;
        final EdrResult result;

        ResultNotifier(EdrRecognizerImpl impl, RecognitionListener listener, EdrResult result) {
            this.impl = impl;
            this.listener = listener;
            this.result = result;
        }

        @Override
        public void run() {
            listener.onResult(result);
        }
    }

    static final class RebuildNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final RebuildListener listener;
        final UserVocabulary userVocab;

        RebuildNotifier(EdrRecognizerImpl impl, RebuildListener listener, UserVocabulary userVocab) {
            this.impl = impl;
            this.listener = listener;
            this.userVocab = userVocab;
        }

        @Override
        public void run() {
            listener.onComplete(userVocab);
        }
    }

    static final class RebuildErrorNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final RebuildListener listener;
        final EDRReturnCode retCode;

        RebuildErrorNotifier(EdrRecognizerImpl impl, RebuildListener listener, EDRReturnCode retCode) {
            this.impl = impl;
            this.listener = listener;
            this.retCode = retCode;
        }

        @Override
        public void run() {
            listener.onError(retCode.enumToInt());
        }
    }

    static final class RecognitionErrorNotifier implements Runnable {
        final EdrRecognizerImpl impl;
        final RecognitionListener listener;
        final EDRReturnCode retCode;

        RecognitionErrorNotifier(EdrRecognizerImpl impl, RecognitionListener listener, EDRReturnCode retCode) {
            this.impl = impl;
            this.listener = listener;
            this.retCode = retCode;
        }

        @Override
        public void run() {
            listener.onError(retCode.enumToInt());
        }
    }

    /**
     * One recognition: takes the source's audio to the worker while listening, and turns the
     * native recognizer's events into results for the listener. The end of the audio ends
     * listening as an end of speech would.
     */
    static final class RecognitionSession implements AudioSink, IDictationRecognizerListener {
        final EdrRecognizerImpl impl;
        final AudioSource audioSource;
        final RecognitionListener listener;
        /**
         * Written and read on different threads without the instance lock, so volatile keeps each
         * change visible.
         */
        volatile boolean listening;

        RecognitionSession(EdrRecognizerImpl impl, AudioSource audioSource, RecognitionListener listener) {
            this.impl = impl;
            this.audioSource = audioSource;
            this.listener = listener;
        }

        void start() {
            listening = true;
            // Registers this session as a sink of the source, after which audio arrives through
            // chunksAvailable.
            audioSource.addAudioSink(this);
        }

        void stopAudio() {
            audioSource.removeAudioSink(this);
        }

        void release() {
            listening = false;
            // Stops listening and detaches the sink together. Both cancel and END_OF_RECOGNITION
            // call this.
            stopAudio();
        }

        @Override
        public void chunksAvailable(AudioSource source) {
            AudioChunk chunk;
            // Drains every chunk queued for this sink. Each chunk becomes an AudioBufferTask, so
            // the native push runs on the handler thread.
            while ((chunk = source.getAudioChunkForSink(this)) != null) {
                impl.handler.post(impl.createAudioBufferTask(chunk.audioShorts));
            }
        }

        @Override
        public void sourceClosed(AudioSource source) {
            // Pending chunks are drained before the end-of-speech stop is posted, so their buffer
            // tasks run first and the tail of the audio reaches the recognizer.
            chunksAvailable(source);
            impl.onEndOfSpeech();
        }

        @Override
        public void handleEvent(Event event) {
            EDRMutableRecognizerEvent type = new EDRMutableRecognizerEvent();
            event.getType(type);
            // The event type is read into a mutable wrapper and compared with the two handled
            // events. Any other type is ignored.
            if (type.getValue() == EDRRecognizerEvent.EDRRECOGNIZEREVENT_RESULTS) {
                StringArray results = new StringArray();
                EventResults.fromEvent(event).getResults(results);
                // The choices are copied into Java strings before the native array is deleted, so
                // the result stays valid afterwards.
                EdrResult result = new EdrResultImpl(results);
                results.delete();
                if (listener != null) {
                    impl.mainHandler.post(impl.createResultNotifier(result, listener));
                }
            } else if (type.getValue() == EDRRecognizerEvent.EDRRECOGNIZEREVENT_END_OF_RECOGNITION) {
                synchronized (impl) {
                    // The shared session is cleared only if it is still this one, so a newer
                    // session set by a later start is left in place.
                    if (impl.session == this) {
                        impl.session = null;
                    }
                }
                release();
                if (listener != null) {
                    // The recognition ends with an empty result whose isAtEndOfRecognition is
                    // true. It goes through the same main handler as the earlier results, so it
                    // follows them.
                    impl.mainHandler.post(impl.createResultNotifier(new EdrResultImpl(), listener));
                }
            }
        }
    }
}
