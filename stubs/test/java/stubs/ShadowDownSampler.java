package stubs;

import com.motorola.audiomonitor.ProtectedByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native sample-rate converter (rateconv) behind DownSampler: each output sample
 * is the mean of the input samples it covers.
 */
@Implements(className = "com.motorola.audiomonitor.utils.DownSampler")
public class ShadowDownSampler {
    private int sourceRate;
    private int targetRate;

    @Implementation
    protected long samplerInit(int srcRate, int tgtRate) {
        sourceRate = srcRate;
        targetRate = tgtRate;
        return 1;
    }

    @Implementation
    protected void samplerClean(long handle) {
    }

    @Implementation
    protected int downsample(long handle, ProtectedByteBuffer src, int srcOffsetBytes,
            int sampleCount, ProtectedByteBuffer dst) {
        short[] in = src.getShortArray();
        int first = srcOffsetBytes / 2;
        int count = Math.min(sampleCount, in.length - first);
        int outCount = (int) ((long) count * targetRate / sourceRate);
        outCount = Math.min(outCount, dst.capacity() / 2);
        short[] out = new short[outCount];
        for (int i = 0; i < outCount; i++) {
            int from = first + (int) ((long) i * sourceRate / targetRate);
            int to = Math.max(from + 1, first + (int) ((long) (i + 1) * sourceRate / targetRate));
            long sum = 0;
            for (int j = from; j < to; j++) {
                sum += in[j];
            }
            out[i] = (short) (sum / (to - from));
        }
        Audio.write(dst, out, outCount);
        return outCount;
    }
}
