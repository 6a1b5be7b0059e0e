/*
 * Plays a list of texts through Android TextToSpeech on a per-request handler thread. speakAll
 * creates the worker and posts a SpeakRunnable, which builds an engine and, once TtsInitListener
 * has configured it, posts a SpeakSegmentRunnable to queue the texts. UtteranceListener forwards
 * engine callbacks back to the worker. There, progress, errors and TtsTimeoutRunnable either
 * advance, retry on embedded synthesis or finish through handleProgress, which ends in
 * CleanUpRunnable. ttsLock guards engine and utterance state, handlerLock the worker, and
 * speakLock the speaking flag.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Speaks text through the Android TTS engine.
 *
 * Uses Nuance TTS if is Nuance language, else use Google TTS.
 */
public class SpeechPlayer {
    static final String logTag = "AMonitor." + SpeechPlayer.class.getSimpleName();
    final Context appContext;
    TextToSpeech tts;
    final Object ttsLock = new Object();
    final Object handlerLock = new Object();
    final Object speakLock = new Object();
    /**
     * Raw list of String texts for the current request; SpeakRunnable sets it and
     * SpeakSegmentRunnable reads it by index.
     */
    List utterances = null;
    /**
     * Number of texts in the request; a progress value equal to it means the request is finished.
     */
    int utteranceCount;
    /**
     * True only after the engine reported success and configureEngine also passed.
     */
    boolean initialized = false;

    /**
     * Marks that the single retry on embedded synthesis after a failure has been used.
     * DoneRunnable resets it when an utterance completes.
     */
    boolean fallbackUsed = false;
    /**
     * Forces embedded synthesis. enableEmbedded, configureEngine and a network timeout set it, and
     * CleanUpRunnable clears it.
     */
    boolean embeddedReady = false;
    boolean speaking = false;
    /**
     * Mode of the queued utterance ids. CleanUpRunnable sets it to null, so a late callback never
     * matches in parseIndex.
     */
    TtsEngineType engineMode;
    ProgressCallback progressCallback;
    /**
     * Selects a 6000 ms instead of a 2000 ms no-progress timeout.
     */
    boolean extendedTimeout = false;

    // Worker thread and handler that run the TTS requests.
    HandlerThread workerThread;
    Handler workerHandler;

    /**
     * Values above 100 are silence ids and are dropped. Otherwise the callback gets
     * (utteranceCount, prog), and reaching utteranceCount ends the request while a smaller value
     * re-arms the timeout. With 3 texts, NETWORK:1 reports (3, 1) and re-arms, and NETWORK:3
     * reports (3, 3) and cleans up.
     */
    void handleProgress(int prog) {
        if (prog <= 100) {
            if (progressCallback != null) {
                progressCallback.onProgress(utteranceCount, prog);
            }
            if (prog == utteranceCount) {
                cleanUp();
            } else {
                synchronized (handlerLock) {
                    if (workerHandler != null) {
                        workerHandler.removeCallbacks(timeoutTask);
                        long delay = extendedTimeout ? 6000 : 2000;
                        workerHandler.postDelayed(timeoutTask, delay);
                    }
                }
            }
        }
    }

    public SpeechPlayer(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    final Runnable timeoutTask = new TtsTimeoutRunnable(this);

    /**
     * Sets the callback that is notified of speech progress.
     * @param cb is called when an utterance is done.
     */
    public void setProgressCallback(ProgressCallback cb) {
        progressCallback = cb;
    }

    /**
     * Forces to use embedded TTS.
     */
    public void enableEmbedded() {
        embeddedReady = true;
    }

    /**
     * Enqueues given prompt to pass to Android APIs later.
     * @param prompt is text to speak through TTS.
     */
    public void speak(String prompt) {
        speakAll(Arrays.asList(prompt));
    }

    /**
     * Enqueues given prompts to pass to Android APIs later.
     * @param toSpeak is a list of text to speak through TTS.
     */
    public void speakAll(List toSpeak) {
        // A non-null worker means a request is still active, so this call is dropped.
        // CleanUpRunnable sets it back to null when the request ends.
        synchronized (handlerLock) {
            if (workerThread != null) {
                if (EulaManager.enabled) {
                    Log.w(logTag, "Rejected because in use");
                }
                return;
            }
            workerThread = new HandlerThread(SpeechPlayer.class.getSimpleName());
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        postSpeak(toSpeak);
        // Blocks the caller for up to 60 seconds, and only when speaking is set. CleanUpRunnable
        // clears the flag and notifies.
        synchronized (speakLock) {
            if (speaking) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "Wait for speak done");
                }
                try {
                    speakLock.wait(60000); // timeout at 1 minute
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private void postSpeak(List toSpeak) {
        synchronized (handlerLock) {
            if (workerHandler != null) {
                workerHandler.post(new SpeakRunnable(this, toSpeak));
            }
        }
    }

    void postSpeakFrom(int index) {
        synchronized (handlerLock) {
            if (workerHandler != null) {
                workerHandler.post(new SpeakSegmentRunnable(this, index));
            }
        }
    }

    /**
     * Prepares TTS engine for use.
     * @return true if engine is prepared, otherwise false
     */
    final boolean configureEngine() {
        // Pitch, rate and language are set in that order, stopping at the first failure.
        boolean ready = true;
        int ret = tts.setPitch(1.0f);
        if (ret != TextToSpeech.SUCCESS) {
            if (EulaManager.enabled) {
                Log.d(logTag, "setPitch failed ret=" + ret);
            }
            ready = false;
        }
        if (ready) {
            ret = tts.setSpeechRate(1.0f);
            if (ret != TextToSpeech.SUCCESS) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "setSpeechRate failed ret=" + ret);
                }
                ready = false;
            }
        }
        if (ready) {
            ret = tts.setLanguage(Locale.getDefault());
            // setLanguage returns zero or more for an available language and negative codes for
            // missing data or an unsupported language.
            ready = ret >= TextToSpeech.LANG_AVAILABLE;
            if (!ready) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "setLocaleLanguage failed ret=" + ret);
                }
            } else if (isNuanceLocale()) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "Installed engines = " + tts.getEngines());
                    }
                    // Looks for the same package that checkNuanceInstalled searches for. If it is
                    // present but not the default engine, readiness also requires embedded
                    // synthesis for the default locale.
                    for (TextToSpeech.EngineInfo info : tts.getEngines()) {
                        if (TextUtils.equals(info.name, "com.motorola.tts")) {
                            // Nuance is installed but not the default engine: require embedded synthesis
                            if (!TextUtils.equals(tts.getDefaultEngine(), "com.motorola.tts")) {
                                Set features = tts.getFeatures(Locale.getDefault());
                                ready = features.contains(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS);
                                if (EulaManager.enabled) {
                                    Log.d(logTag, "Found Nuance TTS engine so force embed mode init:"
                                        + ((ready) ? "success" : "fail"));
                                }
                            }
                            // Use embedded TTS and the longer timeout with Nuance
                            embeddedReady = true;
                            extendedTimeout = true;
                            break;
                        }
                    }
            }
        }
        return ready;
    }

    /**
     * Releases resources used and returns to initial state.
     */
    public void cleanUp() {
        // Posts the teardown to the worker so it runs after tasks already queued there. It does
        // nothing when no request is active.
        synchronized (handlerLock) {
            if (workerHandler != null) {
                workerHandler.post(new CleanUpRunnable(this));
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (tts != null) {
            if (EulaManager.enabled) {
                Log.d(logTag, "finalize: this=" + this);
            }
            tts.shutdown();
            tts = null;
        }
    }

    final TextToSpeech.OnInitListener initListener = new TtsInitListener(this);

    /**
     * Receives utterance progress and forwards it to the worker thread.
     */
    final UtteranceProgressListener utteranceListener = new UtteranceListener(this);

    /**
     * True only when an active network reports itself connected; otherwise SpeakSegmentRunnable
     * uses embedded synthesis.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager cm =  (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }


    /**
     * Locale strings compared with Locale.getDefault().toString(), such as en_US; the list stays
     * empty until init runs.
     */
    private static final List nuanceLocales = new ArrayList();

    public static boolean isNuanceLocale() {
        return(nuanceLocales.contains(Locale.getDefault().toString()));
    }

    private static void loadNuanceLocales(Context context) {
        String[] locales = context.getResources().getStringArray(R.array.nuance_tts_preferred_locales);
        if ((locales != null) && (locales.length > 0)) {
            // Appends, so a repeated init adds duplicates; contains still gives the same answer.
            nuanceLocales.addAll(Arrays.asList(locales));
        }
    }

    public static boolean nuanceInstalled = false;
    private static void checkNuanceInstalled(Context context) {
        // Reset first, so a later init reflects a package that has since been removed.
        nuanceInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgAppsList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : pkgAppsList) {
            if (packageInfo.packageName.equals("com.motorola.tts")) {
                nuanceInstalled = true;
            }
        }
    }

    /**
     * Must run before isNuanceLocale or isNuanceInstalled give useful answers, because both read
     * only the static state filled here.
     */
    public static void init(Context context) {
        checkNuanceInstalled(context);
        loadNuanceLocales(context);
    }

    public static boolean isNuanceInstalled() {
        return nuanceInstalled;
    }
}
