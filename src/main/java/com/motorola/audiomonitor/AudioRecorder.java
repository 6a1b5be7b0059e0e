package com.motorola.audiomonitor;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Records 16 kHz mono 16-bit audio through AudioRecord and hands it to the listeners in 20 ms
 * buffers. The DSP variant (built with a DspController) switches the DSP to pass-through on
 * resume, so the audio it holds from the trigger on is recorded too, and back on pause. A
 * recorder for the DSP records the voice-recognition input, any other the microphone.
 */
public class AudioRecorder extends VoconRecogModule {
    static final String logTag = "AMonitor." + AudioRecorder.class.getSimpleName();

    static final int sampleRate = 16000;

    private final DspController dspController;
    private final int defaultSource;
    private AudioCaptureThread captureThread;
    private boolean passthrough = false;

    public AudioRecorder() {
        this(null, false);
    }

    public AudioRecorder(boolean useDsp) {
        this(null, useDsp);
    }

    public AudioRecorder(DspController dspController, boolean useDsp) {
        super(AudioRecorder.class.getSimpleName());
        this.dspController = dspController;
        defaultSource = useDsp ? MediaRecorder.AudioSource.VOICE_RECOGNITION
                : MediaRecorder.AudioSource.MIC;
    }

    /**
     * Records and drops 100 ms from the microphone, so the input path is open and settled before
     * the first trigger hands over its audio.
     */
    public static void recordShortAudio() {
        byte[] data = new byte[sampleRate / 10 * 2];
        AudioRecord record = AudioCaptureThread.open(MediaRecorder.AudioSource.MIC, sampleRate);
        if (record != null) {
            record.startRecording();
            int read = record.read(data, 0, data.length);
            record.stop();
            record.release();
            if (EulaManager.enabled) {
                Log.d(logTag, "recordShortAudio: read=" + read);
            }
        }
    }

    @Override
    public synchronized void resume() {
        if (captureThread == null && dspController != null) {
            passthrough = dspController.startPassthrough();
        }
        resumeAt(defaultSource, sampleRate);
    }

    @Override
    public synchronized void resumeAt(int audioSource, int rate) {
        if (captureThread == null) {
            if (EulaManager.enabled) {
                Log.d(logTag, "resume: source=" + audioSource + ", rate=" + rate);
            }
            captureThread = new AudioCaptureThread(this, audioSource, rate);
            captureThread.start();
        }
    }

    /**
     * The recording thread is joined outside the lock, since it reports its end through it.
     */
    @Override
    public void pause() {
        AudioCaptureThread thread;
        synchronized (this) {
            thread = captureThread;
            captureThread = null;
        }
        if (thread != null) {
            thread.finish();
        }
        endPassthrough();
    }

    public void release() {
        clearAllListeners();
    }

    /**
     * A recording that ended by itself (the input failed) is reported to the control listeners.
     */
    final void onCaptureEnded(AudioCaptureThread thread) {
        synchronized (this) {
            if (captureThread != thread) {
                return;
            }
            captureThread = null;
        }
        endPassthrough();
        Log.w(logTag, "Recording stopped");
        dispatchRecordingStopped();
    }

    private synchronized void endPassthrough() {
        if (passthrough) {
            passthrough = false;
            dspController.endPassthrough();
        }
    }
}
