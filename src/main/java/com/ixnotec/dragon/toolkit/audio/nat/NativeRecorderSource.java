/*
 * Records 16 kHz PCM from a native recorder. startRecordingInternal creates and starts the
 * recorder and schedules a RecorderReadTask that polls it on a handler bound to the calling
 * thread's looper. stopRecordingInternal drains what is left, stops and releases the recorder, and
 * reports the source closed. The task keeps polling only while the recorder field still holds the
 * recorder it was built with.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.sources.RecorderSource;
import com.ixnotec.dragon.toolkit.util.Logger;

final class NativeRecorderSource extends RecorderSource {

    private final NativeAudio nativeAudio;

    boolean recording;
    NativeAudio.Recorder recorder;
    boolean started;

    NativeRecorderSource(AudioType format, NativeAudio nativeAudio,
            Handler handler) {
        super(format, handler);

        this.nativeAudio = nativeAudio;
    }

    protected final boolean isCodecSupported(AudioType type) {
        return type.encoding == AudioType.Encoding.PCM_16
                && type.frequency == 16000;
    }

    protected final boolean startRecordingInternal(AudioType type) {
        boolean success = true;
        // Only one recorder may be active at a time.
        if (recorder != null) {
            Logger.error(this, "Recorder already active");
            success = false;
        } else {
            recorder = nativeAudio.createRecorder(type.frequency);
            if (recorder == null) {
                return false;
            }
            final int interval = recorder.getBufferSizeMs();

            Handler selfHandler = new Handler();
            recorder.start();

            RecorderReadTask recordingTask =
                new RecorderReadTask(this, recorder, selfHandler, interval);
            // The first poll comes after half the buffer duration: with a 400 ms buffer, after 200
            // ms.
            selfHandler.postDelayed(recordingTask, interval / 2);
            recording = true;
        }

        return success;
    }

    protected final void stopRecordingInternal() {
        if (recording) {
            AudioChunk nativechunk;

            // Remaining audio is read before stopping so trailing samples still reach the
            // listeners.
            do {
                nativechunk = recorder.read();
                if (nativechunk != null) {
                    handleNewAudio(nativechunk);
                }
            } while (nativechunk != null);

            recorder.stop();
            recorder.release();
            // Clearing the field also ends the read task's loop, because its recorder no longer
            // matches.
            recorder = null;
            recording = false;

            handleSourceClosed();
        }
    }
}
