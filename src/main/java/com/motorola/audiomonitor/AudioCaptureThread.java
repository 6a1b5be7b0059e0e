/*
 * Runs one capture session on its own thread: run opens a mono 16-bit AudioRecord, hands a copy of
 * each read to the owner's dispatchAudio, then stops and releases the input. finish sets the
 * volatile flag the loop polls and joins briefly. When the loop ends without finish because open
 * or a read failed, run reports through owner.onCaptureEnded.
 */
package com.motorola.audiomonitor;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.util.Arrays;

/**
 * One recording run of an AudioRecorder: reads 20 ms buffers until finished or the input fails.
 */
class AudioCaptureThread extends Thread {
    private final AudioRecorder owner;
    private final int audioSource;
    private final int sampleRate;
    private volatile boolean finished = false;

    AudioCaptureThread(AudioRecorder owner, int audioSource, int sampleRate) {
        super(owner.name);
        this.owner = owner;
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
    }

    /**
     * Returns null when the input cannot be opened.
     */
    static AudioRecord open(int audioSource, int sampleRate) {
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least 200 ms of 16-bit samples: at 16000 Hz, 16000 / 5 * 2 = 6400
        // bytes, or the platform minimum if that is larger.
        AudioRecord record = new AudioRecord(audioSource, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, sampleRate / 5 * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(AudioRecorder.logTag, "Failed to open audio source " + audioSource);
            record.release();
            record = null;
        }
        return record;
    }

    @Override
    public void run() {
        AudioRecord record = open(audioSource, sampleRate);
        if (record != null) {
            // One frame is 20 ms: 16000 / 50 * 2 = 640 bytes.
            byte[] frame = new byte[sampleRate / 50 * 2];
            record.startRecording();
            while (!finished) {
                int read = record.read(frame, 0, frame.length);
                if (read <= 0) {
                    Log.e(AudioRecorder.logTag, "Audio read failed: " + read);
                    break;
                }
                // Only the bytes read are copied, so the next read into frame cannot alter a
                // buffer that listeners still hold.
                owner.dispatchAudio(new ProtectedByteBuffer(Arrays.copyOf(frame, read), sampleRate));
            }
            record.stop();
            record.release();
        }
        if (!finished) {
            owner.onCaptureEnded(this);
        }
    }

    /**
     * Waits at most one second for the last read to return.
     */
    void finish() {
        finished = true;
        try {
            join(1000);
        } catch (InterruptedException e) {
            // give up waiting
        }
    }
}
