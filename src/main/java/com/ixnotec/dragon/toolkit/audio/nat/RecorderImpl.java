/*
 * Wraps a native recorder handle. It reads into one reusable buffer whose size comes from the
 * native side, then copies each successful read into a new 16 kHz PCM chunk stamped with the
 * timestamp the native read returns.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.util.Logger;

final class RecorderImpl implements NativeAudio.Recorder {
    private final int bufferDuration;
    private long handle;
    private final short[] buffer;

    /**
     * The previous chunk is kept so that each new timestamp can be checked against where that
     * chunk ended.
     */
    private AudioChunk lastChunk;

    RecorderImpl(long nativeHandle) {
        handle = nativeHandle;

        int bufferSize = NativeAudioImpl.getRecorderBufferSize(handle);

        buffer = new short[bufferSize];

        bufferDuration = NativeAudioImpl
                .getRecorderBufferDuration(handle);
    }

    public final boolean start() {
        // A native result of 0 means success, and so do stop's.
        return NativeAudioImpl.recorderStart(handle) == 0;
    }

    public final boolean stop() {
        return NativeAudioImpl.recorderStop(handle) == 0;
    }

    public final int getBufferSizeMs() {
        return bufferDuration;
    }

    public final AudioChunk read() {
        AudioChunk chunk = null;

        // A non-zero result is the timestamp of the audio read into the buffer
        int t = NativeAudioImpl.recorderRead(handle, buffer);
        if (t != 0) {
            // The shared buffer is overwritten on the next read, so each chunk gets its own
            // full-length copy.
            short[] shorts = new short[buffer.length];
            System.arraycopy(buffer, 0, shorts, 0, shorts.length);

            AudioChunk pc = new AudioChunk(AudioType.PCM_16k, shorts, t);
            // Continuity check: a chunk should begin at the previous chunk's end timestamp, and
            // any gap or overlap is only logged.
            if (lastChunk != null && lastChunk.audioEndTimestamp != t) {
                Logger.warn(this, "Audio timestamp mismatch: "
                        + lastChunk.audioEndTimestamp + " != " + t);
            }
            lastChunk = pc;
            chunk = pc;
        }
        return chunk;
    }

    public final void release() {
        NativeAudioImpl.recorderDestroy(handle);
        handle = 0;
    }
}
