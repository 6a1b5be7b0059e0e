package stubs;

import com.motorola.audiomonitor.ProtectedByteBuffer;

import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the native FLAC encoder (flacencoder) behind FlacEncoder, handing the work on to
 * the javaFlacEncoder library. Like the native one, it passes the encoded frames back through
 * onAudioEncoded as they are made, and the stream's metadata through onMetadata when finished;
 * the stream header the library writes is kept back, since FlacEncoder builds its own.
 */
@Implements(className = "com.motorola.audiomonitor.FlacEncoder")
public class ShadowFlacEncoder {
    private static final int blockSize = 4096;

    @RealObject
    private Object realEncoder;

    private FLACEncoder encoder;
    private final MemoryStream stream = new MemoryStream();
    private int headerSize;
    private int delivered;
    private int pendingSamples;

    @Implementation
    protected long encoderInit(int sampleRate, int channels) {
        encoder = new FLACEncoder();
        encoder.setStreamConfiguration(
                new StreamConfiguration(channels, blockSize, blockSize, sampleRate, 16));
        encoder.setOutputStream(stream);
        try {
            encoder.openFLACStream();
        } catch (IOException e) {
            return 0;
        }
        headerSize = (int) stream.size();
        delivered = headerSize;
        return 1;
    }

    @Implementation
    protected int getMaxInputBufferSize(long handle) {
        return blockSize * 2;
    }

    @Implementation
    protected boolean encode(long handle, ProtectedByteBuffer pcmData, int size) {
        short[] samples = pcmData.getShortArray();
        int count = Math.min(size / 2, samples.length);
        int[] ints = new int[count];
        for (int i = 0; i < count; i++) {
            ints[i] = samples[i];
        }
        try {
            encoder.addSamples(ints, count);
            pendingSamples += count;
            pendingSamples -= encoder.encodeSamples(encoder.fullBlockSamplesAvailableToEncode(), false);
        } catch (IOException e) {
            return false;
        }
        deliverFrames();
        return true;
    }

    @Implementation
    protected void finishEncode(long handle) {
        if (encoder == null) {
            return;
        }
        try {
            // With no samples left over the library has nothing to finish.
            if (pendingSamples > 0) {
                encoder.encodeSamples(pendingSamples, true);
            }
        } catch (IOException e) {
            // the frames made so far are delivered below
        }
        encoder = null;
        deliverFrames();
        ByteBuffer info = ByteBuffer.wrap(stream.bytes(8, 34));
        int minBlock = info.getShort() & 0xFFFF;
        int maxBlock = info.getShort() & 0xFFFF;
        int minFrame = threeBytes(info);
        int maxFrame = threeBytes(info);
        long packed = info.getLong();
        long totalSamples = packed & 0xFFFFFFFFFL;
        byte[] md5 = new byte[16];
        info.get(md5);
        ReflectionHelpers.callInstanceMethod(realEncoder, "onMetadata",
                ClassParameter.from(int.class, minBlock), ClassParameter.from(int.class, maxBlock),
                ClassParameter.from(int.class, minFrame), ClassParameter.from(int.class, maxFrame),
                ClassParameter.from(long.class, totalSamples),
                ClassParameter.from(byte[].class, md5));
    }

    @Implementation
    protected void disposeBuffer(ByteBuffer encodedBuffer) {
    }

    private void deliverFrames() {
        int size = (int) stream.size();
        if (size > delivered) {
            ByteBuffer frames = ByteBuffer.wrap(stream.bytes(delivered, size - delivered));
            delivered = size;
            ReflectionHelpers.callInstanceMethod(realEncoder, "onAudioEncoded",
                    ClassParameter.from(ByteBuffer.class, frames),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, frames.capacity()));
        }
    }

    private static int threeBytes(ByteBuffer b) {
        return ((b.get() & 0xFF) << 16) | ((b.get() & 0xFF) << 8) | (b.get() & 0xFF);
    }

    /** The encoded stream in memory; the library seeks back to complete its header. */
    private static class MemoryStream implements FLACOutputStream {
        private byte[] data = new byte[8192];
        private int size = 0;
        private int position = 0;

        synchronized byte[] bytes(int from, int length) {
            return Arrays.copyOfRange(data, from, from + length);
        }

        @Override
        public synchronized long seek(long pos) {
            position = (int) pos;
            return position;
        }

        @Override
        public synchronized int write(byte[] bytes, int offset, int count) {
            if (position + count > data.length) {
                data = Arrays.copyOf(data, Math.max(data.length * 2, position + count));
            }
            System.arraycopy(bytes, offset, data, position, count);
            position += count;
            size = Math.max(size, position);
            return count;
        }

        @Override
        public synchronized long size() {
            return size;
        }

        @Override
        public void write(byte b) {
            write(new byte[] {b}, 0, 1);
        }

        @Override
        public boolean canSeek() {
            return true;
        }

        @Override
        public synchronized long getPos() {
            return position;
        }
    }
}
