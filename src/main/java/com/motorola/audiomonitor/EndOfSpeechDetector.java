/*
 * Runs a native end-of-speech detector on its own thread over audio that arrives through onAudio,
 * while an AudioCommandQueue keeps the buffers for later collection. onAudio hands each buffer to
 * the tracker and, unless a drop or pause window is open, queues it in pendingBuffers and wakes
 * run(), which feeds it to processNextBuffer. A native result of 1 (speech began) resets the
 * listener and flushes the tracker's pending audio; a result of 2 (speech ended) stores the speech
 * bounds and reports their span. Drop and pause windows are elapsedRealtime deadlines in
 * AtomicLongs, where 0 means off. Native resets are deferred through resetPending so that only the
 * worker thread calls resetNative or process.
 */
package com.motorola.audiomonitor;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.audiomonitor.livetest.DetectionStage;
import com.motorola.audiomonitor.livetest.LiveTestUtil;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Uses the low power end of speech detector code to trim audio buffers.
 * The audio samples are accumulated in a pending queue, so they will be
 * available once listening for speech has completed.
 */
public class EndOfSpeechDetector extends Thread implements AudioListener, RecordingControl {
    private static final String logTag = "AMonitor." + EndOfSpeechDetector.class.getSimpleName();

    private static native void initNative();
    private static native void resetNative();
    private static native int process(ProtectedByteBuffer buffer, int cmdId);
    private static native int getSpeechStartTime();
    private static native int getSpeechEndTime();

    static {
        System.loadLibrary("ltnesdet");
        initNative();
    }

    /**
     * Guarded by its own monitor. The separate lock object is used only for the wait and notify
     * handshake with run().
     */
    private final List pendingBuffers; // pending buffers for eos process
    private final AudioCommandQueue bufferTracker; // tracks the buffer state

    private final LevelCallback listener;   // listener for speech begin/end updates

    /** State machine controls **/
    private boolean running = false;        // is the thread running?
    private final Object lock;              // monitor for notifying queue has data

    /**
     * Set under the pendingBuffers monitor by clearBuffers and pauseProcessing. processNextBuffer
     * then calls resetNative on the worker thread before the next process call.
     */
    private boolean resetPending;
    // Time/state info about dropping buffers.  Use Atomic here
    // so that there wont be any conflict when we set/update using different threads.
    private final AtomicLong pauseUntil;  // time to resume processing
    /**
     * While now <= dropUntil, incoming buffers reach the tracker through push only and never reach
     * detection.
     */
    private final AtomicLong dropUntil;   // time when it appropriate to reenable adding
    private final AtomicLong dropStartTime;
    private final AtomicLong dropEndTime;

    /**
     * Null until the first end of speech is detected, then replaced at each later one.
     */
    private float[] speechBounds;           // [utteranceStart, utteranceEnd]

    /* The listener is told when speech begins and how long it lasted when it ends */
    public EndOfSpeechDetector(LevelCallback listener) {
        super("EndOfSpeechDetector");

        // create data members that won't change for the lifetime of this instance
        pendingBuffers = new LinkedList();
        bufferTracker = new AudioCommandQueue();
        lock = new Object();

        pauseUntil = new AtomicLong();
        dropUntil = new AtomicLong();
        dropStartTime = new AtomicLong();
        dropEndTime = new AtomicLong();

        this.listener = listener;
    }

    @Override
    public void clearBuffers() {
        if (EulaManager.enabled) {
            Log.d(logTag, "reset");
        }
        // The native detector is not reset here; resetPending makes the worker thread reset it
        // before it processes the next buffer.
        bufferTracker.reset();
        synchronized(pendingBuffers) {
            pendingBuffers.clear();
            resetPending = true;
        }
        pauseUntil.set(0);
        dropUntil.set(0);
        dropStartTime.set(0);
        dropEndTime.set(0);
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(logTag, "Starting EOS detection");
        }
        running = true;
        do {
            // The size is first checked without locking as a quick test, then checked again under
            // lock before waiting. onAudio notifies under the same lock, so a buffer added in
            // between is either seen by that second check or wakes the wait.
            if (pendingBuffers.size() == 0) {
                synchronized (lock) {
                    try {
                        if (pendingBuffers.size() == 0) lock.wait();
                    } catch (InterruptedException e) {
                        if (EulaManager.enabled) {
                            Log.d(logTag, "interrupted");
                        }
                        // An interrupt from stopRecording ends the loop; clearing running also
                        // ends it at the next pass.
                        running = false;
                    }
                }
            } else {
                processNextBuffer();
            }
        } while (running);

        // Leaves the native detector reset, so a later run starts from a clean state.
        resetNative();
        if (EulaManager.enabled) {
            Log.d(logTag, "EOS detection stopped.");
        }
    }

    @Override
    public boolean onAudio(ProtectedByteBuffer buffer) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // For example, setStartOffset(500) at time 1000 drops every buffer that arrives until
        // 1500. The first buffer after that sets dropUntil back to 0, so this branch is skipped
        // from then on.
        if(dropUntil.get() > 0) {
            if(dropUntil.get() >= elapsedRealtime) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "drop buffer size is " + buffer.capacity());
                }
                bufferTracker.push(buffer);
                return true;
            } else {
                dropUntil.set(0);
                if (EulaManager.enabled) {
                    Log.d(logTag, "resume add buffer");
                }
            }
        }

        // Only buffers the tracker accepts through pushPending can go on to detection.
        if(bufferTracker.pushPending(buffer)) {
            // While paused, buffers are still tracked but not queued. The first buffer after the
            // deadline clears pauseUntil and is queued itself.
            if (pauseUntil.get() > 0) {
                if (pauseUntil.get() >= elapsedRealtime) {
                    return true;
                } else {
                    pauseUntil.set(0);
                    if (EulaManager.enabled) {
                        Log.d(logTag, "resume processing");
                    }
                }
            }
            synchronized (pendingBuffers) {
                pendingBuffers.add(buffer);
            }
            synchronized (lock) {
                lock.notify();
            }
        }
        return true;
    }

    private void processNextBuffer() {
        synchronized (pendingBuffers) {
            // The oldest buffer is taken first, so detection sees audio in arrival order.
            ProtectedByteBuffer buffer = (ProtectedByteBuffer) pendingBuffers.remove(0);
            if(resetPending) {
                resetNative();
                resetPending = false;
            }
            // The buffer's sample rate goes in as the second argument. A result of 2 means end of
            // speech, 1 means beginning of speech, and any other value does nothing.
            int st = process(buffer, buffer.getSampleRate());
            if(st==2) {  //ENDOFSPEECH
                if (EulaManager.enabled) {
                    Log.d(logTag, "end of speech");
                }
                DetectionStage stage = DetectionStage.POST_EOS;
                LiveTestUtil.applyDetectionColor(listener, stage);

                // The span is the end time minus the start time in the native timer's units; for
                // example, 1200 - 300 = 900 is passed to onScaleChanged.
                final int value = getSpeechEndTime() - getSpeechStartTime();
                this.speechBounds = new float[] {
                    getSpeechStartTime(),
                    getSpeechEndTime()
                };
                if(listener!=null) listener.onScaleChanged(value);
            } else if(st==1) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "beginning of speech");
                }
                DetectionStage stage = DetectionStage.POST_BOS;
                LiveTestUtil.applyDetectionColor(listener, stage);

                if(listener!=null) listener.onReset();
                // At the beginning of speech, the tracker's pending audio is flushed after the
                // listener is reset.
                bufferTracker.flushPending();
            }
        }
    }

    @Override
    public void stopRecording() {
        if (EulaManager.enabled) {
            Log.d(logTag, "stop");
        }
        // The thread sleeps in lock.wait, which does not check running, so the interrupt is needed
        // to wake it. join waits at most 3 seconds.
        running = false;
        this.interrupt();
        try {
            this.join(3000);
        } catch (InterruptedException e) {
            // give up waiting
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "stop complete");
        }
    }

    /**
     * Sets a deadline of now + duration, drops queued buffers, and schedules a native reset, so
     * detection starts fresh once the pause ends.
     */
    public void pauseProcessing(long duration) {
        if (EulaManager.enabled) {
            Log.d(logTag, "pause processing for duration=" + duration);
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        pauseUntil.set(elapsedRealtime + duration);

        // don't hold too many buffers (and clears existing ones)
        synchronized (pendingBuffers) {
            pendingBuffers.clear();
            resetPending = true;
        }
    }

    /**
     * Opens a drop window and a pause window of the same length, both counted from now.
     */
    @Override
    public void setStartOffset(long ms) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        dropUntil.set(elapsedRealtime + ms);
        pauseProcessing(ms);
    }

    @Override
    public void finishRecording() {
        // ok take in every buffer we get
        setStartOffset(Long.MAX_VALUE);
    }

    @Override
    public List getPendingBuffers() {
        return bufferTracker.beginHold();
    }

    public float[] getSpeechBounds() {
        return speechBounds;
    }

    @Override
    public void discardBuffers() {
        bufferTracker.reset();
    }

    @Override
    public int[] collectBuffers(List list) {
        return bufferTracker.collectBuffers(list);
    }

    @Override
    public int[] collectTrimmedBuffers(List list) {
        return bufferTracker.collectTrimmedBuffers(list);
    }

    /**
     * The detector counts as active for as long as the tracker holds any buffers.
     */
    @Override
    public boolean isActive() {
        return bufferTracker.hasBuffers();
    }

    @Override
    public void setEndOffset(long endTimeInElapsedTime) {
        if(EulaManager.enabled) {
            Log.d(logTag, "incrementDropAudioBuffer duration " + endTimeInElapsedTime);
        }

        // Out-of-range values add only 100 ms: 50 or 2000 each extend dropUntil by 100, while 500
        // extends it by 500.
        if(endTimeInElapsedTime < 100L ||
                endTimeInElapsedTime > 1830L)
            dropUntil.addAndGet(100L);
        else
            dropUntil.addAndGet(endTimeInElapsedTime);

        // Calls come in pairs. The first stores a start value, and the second stores the end value
        // and reports both to MetricsUploader. getAndSet returns both fields to 0, so the next
        // call begins a new pair.
        if(dropStartTime.get() == 0) {
            dropStartTime.set(endTimeInElapsedTime);
        } else {
            dropEndTime.set(endTimeInElapsedTime);
            MetricsUploader.getInstance().recordDspAudioDelay(dropStartTime.getAndSet(0),
                    dropEndTime.getAndSet(0));
        }
    }
}
