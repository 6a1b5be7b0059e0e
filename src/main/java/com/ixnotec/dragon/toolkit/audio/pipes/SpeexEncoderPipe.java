/*
 * Turns each incoming 16 kHz PCM chunk into Speex wideband bytes through a native encoder created
 * in the constructor and destroyed in release(). Encoding and destroying both hold the object's
 * lock, so the handle is never freed mid-call, and after release the zero handle makes every later
 * chunk a no-op.
 */
package com.ixnotec.dragon.toolkit.audio.pipes;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioPipe;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * Encodes 16 kHz PCM input to Speex wideband with the native codec.
 */
public class SpeexEncoderPipe extends AudioPipe {
    static {
        try {
            // A failed load is only logged, and the constructor's native call then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("dmt_speex");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(SpeexEncoderPipe.class, "Failed to load native library.", e);
        }
    }

    private long handle;

    public SpeexEncoderPipe() {
        handle = speexEncoderCreate(AudioType.SPEEX_WB.frequency);
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.SPEEX_WB;
    }

    @Override
    protected void processChunk(AudioChunk chunk) {
        byte[] encoded;
        synchronized (this) {
            if (handle == 0) {
                return;
            }
            encoded = speexEncode(handle, chunk.audioShorts);
        }
        // A null result from the codec is logged and the chunk is dropped.
        if (encoded == null) {
            Logger.error(this, "Speex encoding failed");
            return;
        }
        // The output keeps the input's timestamp and duration.
        handleNewAudio(new AudioChunk(AudioType.SPEEX_WB, encoded, chunk.audioTimestamp, chunk.audioDuration));
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            if (handle != 0) {
                speexEncoderDestroy(handle);
                handle = 0;
            }
        }
    }

    private static native long speexEncoderCreate(int sampleRate);

    private static native byte[] speexEncode(long handle, short[] samples);

    private static native void speexEncoderDestroy(long handle);
}
