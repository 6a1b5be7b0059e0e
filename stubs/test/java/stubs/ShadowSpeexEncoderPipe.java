package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Speex encoder (dmt_speex) behind SpeexEncoderPipe: its frames are the
 * 16-bit samples themselves, little-endian, which ShadowSpeexDecoderPipe reads back.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe")
public class ShadowSpeexEncoderPipe {
    @Implementation
    protected static long speexEncoderCreate(int sampleRate) {
        return sampleRate;
    }

    @Implementation
    protected static byte[] speexEncode(long handle, short[] samples) {
        byte[] frames = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            frames[2 * i] = (byte) samples[i];
            frames[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return frames;
    }

    @Implementation
    protected static void speexEncoderDestroy(long handle) {
    }
}
