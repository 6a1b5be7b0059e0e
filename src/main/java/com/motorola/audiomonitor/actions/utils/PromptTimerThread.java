/*
 * Background handler thread that runs a prompt's timing tasks. The constructor starts the thread,
 * then posts a progress task at once and a timeout task after a delay that depends on whether
 * music is playing. Later listener changes and cancellation are posted to the same handler, so
 * they run on this thread.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;

public class PromptTimerThread extends HandlerThread {

    static final String TAG = "AMonitor."
            + PromptTimerThread.class.getSimpleName();

    static long TIMEOUT_MS = 60 * 1000;

    private static long ONE_SECOND_MS = 1000;

    static long SHORT_DELAY_MS = 250;

    static long MUSIC_DELAY_MS = 300;

    static long IDLE_DELAY_MS = 750;

    long startTime;

    boolean musicActive;

    boolean finished;

    /**
     * Bound to this thread's looper, so every task posted through it runs on this thread.
     */
    final Handler handler;

    final Runnable progressRunnable;

    final Runnable timeoutRunnable;

    SpeechEventListener listener;

    private final Context appContext;

    public PromptTimerThread(Context context, SpeechEventListener promptProgressListener) {
        this(context, promptProgressListener, false);
    }

    public PromptTimerThread(Context context, SpeechEventListener promptProgressListener,
            boolean useLowDelay) {
        super(PromptTimerThread.class.getSimpleName());
        progressRunnable = new NetworkCheckRunnable(this);
        timeoutRunnable = new SpeechCallbackTask(this);
        appContext = context;

        // Checked before start(), so a null listener throws without leaving a running thread.
        if (promptProgressListener == null) {
            throw new IllegalArgumentException("promptProgressListener is null");
        }
        listener = promptProgressListener;

        startTime = System.currentTimeMillis();
        musicActive = isMusicActive2();

        // The thread must be running before getLooper(), which waits for its looper, can back the
        // Handler.
        start();

        handler = new Handler(getLooper());
        // Default mode with music playing waits 1000 + 300 = 1300 ms; low-delay mode while idle
        // waits 0 + 750 = 750 ms.
        long wait = useLowDelay ? 0 : ONE_SECOND_MS;
        wait += musicActive ? MUSIC_DELAY_MS : IDLE_DELAY_MS;
        handler.postDelayed(timeoutRunnable, wait);
        handler.post(progressRunnable);
    }

    final boolean isMusicActive2() {
        AudioManager audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMusicActive();
    }

    public void setListener(SpeechEventListener promptProgressListener) {
        handler.post(new ListenerAttachTask(this, promptProgressListener));
    }

    public void cancel() {
        handler.post(new ThreadCleanupTask(this));
    }
}
