package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.LinkedList;
import java.util.List;

/**
 * A reusable thread for performing recognition.
 */
public abstract class RecognitionThread extends Thread implements AudioListener {
    /** String label for logging messages. */
    private static final String logTag = "AMonitor."
            + RecognitionThread.class.getSimpleName();

    /** Recognizer controller. */
    protected GenericRecognizer recognizer;

    /** Queue of buffers waiting for recognition. */
    private final List bufferQueue = new LinkedList(); // <ProtectedByteBuffer>

    /** List of buffers recorded during the recognition session. */
    private List recordedBuffers = new LinkedList(); // <ProtectedByteBuffer>

    /** Configuration of the recognizer. */
    protected RecognizerConfig config;

    /** Recording state controller. */
    private final RecogEvents recordingSession;

    /** Voice/audio controller. */
    private final com.motorola.audiomonitor.service.DspController voiceService;

    /** State of the thread. True = thread is running. */
    private boolean running = false;

    /** True once stopRecognition has been called. */
    private boolean stopRequested = false;

    /**
     * Construct a recognition thread.
     * @param recording Recording state controller.
     * @param voiceService Voice/audio controller.
     */
    public RecognitionThread(
            RecogEvents recording,
            com.motorola.audiomonitor.service.DspController voiceService) {
        recordingSession = recording;
        this.voiceService = voiceService;
    }

    /**
     * Construct a recognition thread from another RecognitionThread. Stops
     * the previous thread and takes over its config.
     *
     * @param previous The previous thread.
     */
    public RecognitionThread(RecognitionThread previous) {
        // The previous thread is stopped before its config is taken, so it no longer uses the
        // config handed over.
        previous.stopRecognition();
        config = previous.config;
        recordingSession = previous.recordingSession;
        voiceService = previous.voiceService;
        previous.config = null; // prevents previous call to release() from
                                // releasing the config.
    }

    /** Start recognition thread.  */
    public void startRecognition() {
        // A Java thread can be started only once, so each new run needs a new object, e.g. through
        // the copy constructor.
        start();
    }

    /** Stop recognition thread. */
    public void stopRecognition() {
        // Clearing running under the same lock run() uses for setup, then interrupting, wakes the
        // loop from bufferQueue.wait() so it exits.
        synchronized (this) {
            // prevent interrupted waiting from restarting the loop
            stopRequested = true;
            running = false;

            // terminate waiting
            interrupt();
        }

        // wait up to 3 seconds for thread to stop
        try {
            // Returns after at most 3000 ms even if the thread is still running; an interrupt of
            // the caller is ignored.
            join(3000);
        } catch (InterruptedException e) {
        }
    }

    /** Release the recognizer and the recorded buffers. */
    public void release() {
        // Uses the same lock as onAudio, so no buffer is added while the list is being cleared.
        synchronized (this) {
            if (recognizer != null) {
                recognizer.cleanUp();
                recognizer = null;
            }
            // Once the list is null, onAudio stops recording buffers.
            if (recordedBuffers != null) {
                recordedBuffers.clear();
                recordedBuffers = null;
            }
        }

        config = null;
    }

    @Override
    public boolean onAudio(ProtectedByteBuffer buf) {
        // Every buffer is kept for onRecordedBuffers, even one the queue below drops.
        synchronized (this) {
            if (recordedBuffers != null) {
                recordedBuffers.add(buf);
            }
        }
        synchronized (bufferQueue) {
            // The queue holds at most 50 buffers; when it is full, the new buffer is dropped from
            // recognition with only a warning.
            if (bufferQueue.size() == 50) {
                Log.w(logTag, "**** OVERFLOW *****");
            } else {
                // queue the buffer and notify the processor thread
                bufferQueue.add(buf);
                // Wakes the run loop blocked in bufferQueue.wait().
                bufferQueue.notify();
            }
        }
        // Always reports the buffer as accepted, even on overflow.
        return true;
    }

    @Override
    public void run() {
        synchronized (this) {
            // isRecognizerReady is called only when recognizer is null and must assign it; a true
            // result that leaves it null also ends the thread.
            if (recognizer == null && (!isRecognizerReady() || recognizer == null)) {
                return;
            }
            recognizer.reset();
            // A failed prepare ends the thread without onStop and without handing over recorded
            // buffers.
            if (!prepareRecognizer()) {
                return;
            }
            com.motorola.audiomonitor.service.CompletionWaiter dspConnectionWaiter = new com.motorola.audiomonitor.service.CompletionWaiter(
                    "connected", "idle");
            voiceService.addListener(dspConnectionWaiter);

            // wait up to 500 ms for the voice service to reach connected.idle
            try {
                if (EulaManager.enabled) {
                    Log.d(logTag, "Waiting for connected.idle state");
                }
                synchronized(dspConnectionWaiter) {
                    dspConnectionWaiter.awaitTimeout(500);
                }
            } catch (InterruptedException e) {
                // On timeout or interrupt setup continues, so passthrough starts even if
                // connected.idle was never reached.
                Log.e(logTag, "SyncListener InterruptedException");
            }

            if (EulaManager.enabled) {
                Log.d(logTag, "waitForState returned; setting dsp passthrough");
            }
            // The waiter is removed on every path, so it stays registered only during setup.
            voiceService.removeListener(dspConnectionWaiter);

            // enable dsp audio passthrough
            setDspPassthrough(true);

            // Recording resumes only after passthrough is on, and running is set last, still
            // inside the lock.
            recordingSession.resume();
            running = !stopRequested;
        }
        while (running) {
            // get next buffer from queue. null on wake-up or interrupt
            ProtectedByteBuffer buf;
            synchronized (bufferQueue) {
                if (bufferQueue.size() == 0) {
                    try {
                        // A plain wake-up yields no buffer; the next pass takes the queued one.
                        bufferQueue.wait();
                        buf = null;
                    } catch (InterruptedException e) {
                        Log.d(logTag, "Interrupted.");
                        // An interrupt, as sent by stopRecognition, ends the loop.
                        running = false;
                        buf = null;
                    }
                } else {
                    // Buffers are processed oldest first.
                    buf = (ProtectedByteBuffer) bufferQueue.remove(0);
                }
            }

            // detect phrase in the buffer
            RecognitionStatus status = null;
            synchronized (this) {
                if (buf != null && recognizer != null) {
                    status = recognizer.recognize(buf);
                } else {
                    buf = null;
                }
            }
            if (buf != null) {
                // Each dequeued buffer is recognized and then passed to onResult with its first
                // short, whatever the status.
                if (status == RecognitionStatus.RECOGNIZED) {
                    // on recognition, pause and consume recording
                    recordingSession.pause();
                    setDspPassthrough(false);
                    synchronized (this) {
                        // shouldContinue decides under the lock whether recognition resumes; the
                        // recognizer is reset either way.
                        running = shouldContinue();
                        if (recognizer != null) {
                            recognizer.reset();
                        }
                    }
                    // Passthrough and recording resume in the reverse order of the pause above.
                    if (running) {
                        setDspPassthrough(true);
                        recordingSession.resume();
                    }
                } else if (status == RecognitionStatus.ERROR) {
                    Log.e(logTag, "Error during Recognition");
                    // An error stops the loop after this buffer; onResult still runs for it.
                    onRecognitionError();
                    running = false;
                }

                // notify task of intermediate recognition result
                onResult(buf.getFirstShort());
            }
        }

        // stop processing buffers
        recordingSession.pause();
        // Passthrough ends after recording pauses, the reverse of the setup order.
        setDspPassthrough(false);

        // pass all recorded buffers to the task
        onRecordedBuffers(recordedBuffers);
        // onRecordedBuffers receives null if release() cleared the list first; afterwards onAudio
        // no longer records.
        recordedBuffers = null;
        // onStop runs only when setup succeeded; the early returns above skip it.
        onStop();
        if (EulaManager.enabled) {
            Log.d(logTag, "Command processing stopped.");
        }
    }

    /**
     * Enable/disable dsp audio stream.
     * @param passthrough True enables audio, false disables.
     */
    private void setDspPassthrough(boolean passthrough) {
        // Without a voice service, passthrough changes are skipped.
        if (voiceService != null) {
            if (passthrough) {
                voiceService.startPassthrough();
            } else {
                voiceService.endPassthrough();
            }
        }
    }

    /**
     * Returns all held buffers as a ProtectedByteBuffer[].
     *
     * @return Recorded buffers of all processed audio.
     */
    protected ProtectedByteBuffer[] getRecordedBuffers() {
        synchronized (this) {
            // Must be called before release() or the end of run(), since both set the list to
            // null; returns a copy taken under the lock.
            ProtectedByteBuffer[] ret = new ProtectedByteBuffer[recordedBuffers.size()];
            return (ProtectedByteBuffer[]) recordedBuffers.toArray(ret);
        }
    }

    /**
     * Callback during the running of the thread to communicate the result of
     * the recognition of the buffers.
     *
     * @param value Recognition result.
     */
    public abstract void onResult(int value);

    /**
     * Callback from thread prior to stopping.
     *
     * @param audioBuffers All buffers recorded since the thread started.
     */
    public abstract void onRecordedBuffers(List audioBuffers);

    /**
     * Callback during RecognitionThread initialization to prepare recognizer.
     *
     * @return Recognizer ready. If false, the thread stops and returns.
     */
    public abstract boolean isRecognizerReady();

    /**
     * Called after a phrase is recognized.
     *
     * @return True to keep recognizing, false to stop the thread.
     */
    public abstract boolean shouldContinue();

    /**
     * Callback function thread before stopping.
     */
    public abstract void onStop();

    /**
     * Callback function during RecognitionThread initialization.
     *
     * @return If false, thread stops and does not call onStop.
     */
    public abstract boolean prepareRecognizer();

    /**
     * If an error occurs during recognition, this callback is triggered
     */
    public abstract void onRecognitionError();
}
