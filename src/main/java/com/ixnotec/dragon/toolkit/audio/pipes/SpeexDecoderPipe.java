/*
 * Turns each incoming chunk of Speex bytes into 16 kHz PCM through a native decoder whose handle
 * is made in the constructor and freed in release(). The handle is read and cleared only under the
 * object's lock, so decoding and destroying never overlap, and chunks that arrive after release
 * are dropped.
 */
package com.ixnotec.dragon.toolkit.audio.pipes;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioPipe;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * Decodes Speex wideband input to 16 kHz PCM with the native codec.
 */
public class SpeexDecoderPipe extends AudioPipe {
    static {
        try {
            // If this load fails the error is only logged, and the first native call, in the
            // constructor, then throws UnsatisfiedLinkError.
            System.loadLibrary("dmt_speex");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(SpeexDecoderPipe.class, "Failed to load native library.", e);
        }
    }

    private long handle;

    public SpeexDecoderPipe() {
        handle = speexDecoderCreate(AudioType.PCM_16k.frequency);
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.PCM_16k;
    }

    @Override
    protected void processChunk(AudioChunk chunk) {
        short[] decoded;
        synchronized (this) {
            // A zero handle means release() already ran, so the chunk is dropped.
            if (handle == 0) {
                return;
            }
            decoded = speexDecode(handle, chunk.audioBytes);
        }
        if (decoded == null) {
            Logger.error(this, "Speex decoding failed");
            return;
        }
        handleNewAudio(new AudioChunk(AudioType.PCM_16k, decoded, chunk.audioTimestamp));
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            if (handle != 0) {
                speexDecoderDestroy(handle);
                handle = 0;
            }
        }
    }

    private static native long speexDecoderCreate(int sampleRate);

    private static native short[] speexDecode(long handle, byte[] frames);

    private static native void speexDecoderDestroy(long handle);
}
