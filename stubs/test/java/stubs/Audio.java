package stubs;

import com.motorola.audiomonitor.ProtectedByteBuffer;

import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Audio arithmetic shared by the native stand-ins: 16-bit mono buffers whose tag is their sample
 * rate (16 kHz when the tag is no rate).
 */
final class Audio {
    private Audio() {
    }

    static int rate(ProtectedByteBuffer buffer) {
        int rate = buffer.getSampleRate();
        return (rate < 8000 || rate > 48000) ? 16000 : rate;
    }

    static long durationMs(ProtectedByteBuffer buffer) {
        return buffer.capacity() * 1000L / (2L * rate(buffer));
    }

    /** Share of samples at full scale. */
    static float clipping(short[] samples) {
        int clipped = 0;
        for (short s : samples) {
            if (s == Short.MAX_VALUE || s == Short.MIN_VALUE) {
                clipped++;
            }
        }
        return samples.length == 0 ? 0f : (float) clipped / samples.length;
    }

    /** Writes samples at the start of a buffer, as a native writes into its memory. */
    static void write(ProtectedByteBuffer target, short[] samples, int count) {
        ByteBuffer bytes = ((ByteBuffer) ReflectionHelpers.getField(target, "mByteBuffer"))
                .duplicate().order(ByteOrder.LITTLE_ENDIAN);
        bytes.clear();
        for (int i = 0; i < count; i++) {
            bytes.putShort(samples[i]);
        }
    }
}
