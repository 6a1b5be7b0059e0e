package com.ixnotec.dragon.toolkit.edr.internal;

import android.os.Handler;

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
import com.ixnotec.dragon.toolkit.edr.internal.jni.EDRReturnCode;
import com.ixnotec.dragon.toolkit.edr.internal.jni.Size;
import com.ixnotec.dragon.toolkit.edr.internal.jni.StringArray;
import com.ixnotec.dragon.toolkit.edr.internal.jni.StringMap;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.WorkerThread;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is the implementation of an EDR engine.
 * 
 */
public class EdrRecognizerImpl extends EdrRecognizer {
    /**
     * Libraries load in this order, and the first failure skips the rest. nativeLoaded becomes
     * true only after every library has loaded.
     */
    static public boolean nativeLoaded = false;
    static {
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
     * This is static, so all instances share one native recognizer. releaseRecognizer on any
     * instance sets it to null for every instance.
     */
    static DictationRecognizer recognizer = null;
    static ArgumentChecker argumentChecker = new ArgumentChecker();

    /**
     * Reads and writes of session are guarded by this instance's monitor.
     */
    RecognitionSession session = null;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the constructor
     * must run on a Looper thread. Error notifications are delivered there.
     */
    final Handler mainHandler = new Handler();
    final Handler handler;
    private final WorkerThread workerThread;

    /**
     * lock, resultReady, done and returnCode form the handshake between postAndWait and
     * notifyResult.
     */
    final Lock lock = new ReentrantLock();
    final Condition resultReady = lock.newCondition();
    EDRReturnCode returnCode = EDRReturnCode.EDRRETURNCODE_FAILED;
    boolean done = false;

    /**
     * Instantiates the EDR engine
     */
    public EdrRecognizerImpl() {
        // Only this constructor owns a thread, and release stops it. A caller-supplied handler is
        // never stopped.
        workerThread = new WorkerThread("com.ixnotec.dragon.toolkit.edr.internal.EdrRecognizerImpl");
        workerThread.start();
        this.handler = workerThread.getHandler();
    }
    
    /**
     * Instantiates the EDR engine using the given handler for its operations.
     * @param handler to post operations to
     */
    public EdrRecognizerImpl(Handler handler) {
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
        // Only 16-bit PCM at 16000 Hz is accepted. Any other format reports an error on the main
        // handler and posts nothing to the worker.
        if ((audioType.encoding != Encoding.PCM_16) || (audioType.frequency != 16000)) {
            Logger.error(this, "Supports only PCM 16 kHz with 16 bits per samples format.");
            if (listener != null) {
                mainHandler.post(new ErrorNotifier(this, listener));
            }
            return;
        }

        // A null context gives an empty map. Entries with null values are skipped, and every other
        // value is passed as its toString() form.
        StringMap globalContextDictionary = new StringMap();
        if (globalContext != null) {
            for (Map.Entry<String, Data> entry : globalContext.getEntries()) {
                Data value = entry.getValue();
                if (value != null) {
                    globalContextDictionary.setValueForKey(entry.getKey(), value.toString());
                }
            }
        }
        // This blocks the caller until the recognition task calls notifyResult.
        postAndWait(createRecognitionTask(audioSource, globalContextDictionary, listener));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#stopListening()
     */
    @Override
    public void stopListening() {
        // Passing true also stops the audio source. The end-of-speech path passes false.
        postAndWait(createStopTask(true));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#cancelRecognition()
     */
    @Override
    public void cancelRecognition() {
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
        handler.post(new LoadVocabularyTask(this, listener, userVocab));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#clearUserVocabulary(com.ixnotec.dragon.toolkit.edr.EdrRecognizer.RebuildListener)
     */
    @Override
    public void clearUserVocabulary(RebuildListener listener) {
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
        handler.post(new SleepTask(this, listener));
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.EdrRecognizer#wake(com.ixnotec.dragon.toolkit.edr.EdrRecognizer.AwakeStateListener)
     */
    @Override
    public void wake(AwakeStateListener listener) {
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
        handler.post(new ResetProfileTask(this, listener));
    }

    @Override
    public void onStartOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
        // This is posted without waiting. Unlike stopListening, it leaves the audio source
        // running.
        handler.post(createStopTask(false));
    }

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

    Runnable createAudioBufferTask(short[] samples) {
        return new AudioBufferTask(this, samples);
    }

    /**
     * Stores the result of a posted task and wakes up the thread waiting in postAndWait.
     */
    void notifyResult(EDRReturnCode retCode) {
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
        // This requires recognizer to be non-null. Every registered word set is attempted even
        // after a failure, and the native count and array are deleted before returning.
        StringArray wordSetIds = new StringArray();
        recognizer.getRegisteredWordSets(wordSetIds);
        Size count = new Size();
        wordSetIds.getSize(count);
        EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_SUCCESS;
        for (int i = 0; i < count.getValue(); i++) {
            StringBuffer wordSetId = new StringBuffer();
            wordSetIds.getStringAtIndex(i, wordSetId);
            EDRReturnCode unregisterCode = recognizer.unregisterWordSet(wordSetId.toString());
            // Only the first non-success code is kept. For example, SUCCESS, FAILED, SUCCESS
            // yields FAILED.
            if (retCode == EDRReturnCode.EDRRETURNCODE_SUCCESS) {
                retCode = unregisterCode;
            }
        }
        count.delete();
        wordSetIds.delete();
        return retCode;
    }

    /**
     * Ends the current session and frees the native recognizer.
     */
    void releaseRecognizer() {
        // The session is cleared under the instance monitor. Native teardown runs outside it, with
        // finish always called before delete.
        synchronized (this) {
            if (session != null) {
                session.release();
                session = null;
            }
        }
        if (recognizer != null) {
            recognizer.finish();
            recognizer.delete();
            recognizer = null;
        }
    }

    /**
     * This must not run on the handler's own thread: the posted task could never run while that
     * thread waits.
     */
    private EDRReturnCode postAndWait(Runnable asyncTask) {
        EDRReturnCode retCode = EDRReturnCode.EDRRETURNCODE_FAILED;
        lock.lock();
        try {
            done = false;
            // The post happens while the lock is held, so the task's notifyResult blocks until
            // this thread is inside await and cannot be missed.
            handler.post(asyncTask);
            // Looping on done guards against spurious wakeups.
            while (!done) {
                resultReady.await();
            }
            // An interrupt skips this line, so the method returns the initial FAILED.
            retCode = returnCode;
        } catch (InterruptedException ex) {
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
}
