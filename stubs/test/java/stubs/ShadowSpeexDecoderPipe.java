/*
 * Reads each byte pair of a frame as one raw 16-bit sample, low byte first, where a real Speex
 * decoder expands compressed frames.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Speex decoder (dmt_speex) behind SpeexDecoderPipe: reads the frames
 * ShadowSpeexEncoderPipe writes, 16-bit samples little-endian.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.audio.pipes.SpeexDecoderPipe")
public class ShadowSpeexDecoderPipe {
    @Implementation
    protected static long speexDecoderCreate(int sampleRate) {
        return sampleRate;
    }

    @Implementation
    protected static short[] speexDecode(long handle, byte[] frames) {
        if (frames == null || frames.length % 2 != 0) {
            return null;
        }
        short[] samples = new short[frames.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((frames[2 * i] & 0xff) | (frames[2 * i + 1] << 8));
        }
        return samples;
    }

    @Implementation
    protected static void speexDecoderDestroy(long handle) {
    }
}
