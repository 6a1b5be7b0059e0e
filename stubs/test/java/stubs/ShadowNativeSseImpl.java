package stubs;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native speech signal enhancement library (libsse / dmt_sse) behind
 * NativeSseImpl, and for its loading. An engine takes its settings at initialization; echo
 * cancellation subtracts the reference channel from the primary one, noise suppression silences
 * samples below a noise floor of 1/64 of full scale. The configuration it hands the recognizer
 * encodes the rate and the algorithms on.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.sse.NativeSseImpl")
public class ShadowNativeSseImpl {
    private static final int NOISE_FLOOR = Short.MAX_VALUE / 64;
    private static final Map<Long, int[]> engines = new HashMap<Long, int[]>();
    private static long nextHandle = 1;

    @Implementation
    protected void loadLibrary(Context context) {
    }

    @Implementation
    protected static synchronized long sseCreate() {
        long handle = nextHandle++;
        engines.put(handle, null);
        return handle;
    }

    @Implementation
    protected static synchronized void sseDestroy(long handle) {
        engines.remove(handle);
    }

    @Implementation
    protected static synchronized int sseInitialize(long handle, int frequency, int type, int mode,
            byte[] configuration, boolean echoCancel, boolean noiseSuppress, boolean beamForming) {
        if (!engines.containsKey(handle) || frequency <= 0) {
            return 1;
        }
        engines.put(handle, new int[] {frequency, echoCancel ? 1 : 0, noiseSuppress ? 1 : 0, beamForming ? 1 : 0});
        return 0;
    }

    @Implementation
    protected static int sseProcessWithRef(long handle, short[] primaryAudio, short[] referenceAudio, short[] result) {
        return process(handle, primaryAudio, referenceAudio, result);
    }

    @Implementation
    protected static int sseProcessWithoutRef(long handle, short[] primaryAudio, short[] result) {
        return process(handle, primaryAudio, null, result);
    }

    private static synchronized int process(long handle, short[] primary, short[] reference, short[] result) {
        int[] settings = engines.get(handle);
        if (settings == null) {
            return 1;
        }
        for (int i = 0; i < primary.length; i++) {
            int sample = primary[i];
            if (settings[1] == 1 && reference != null && i < reference.length) {
                sample -= reference[i];
            }
            if (settings[2] == 1 && Math.abs(sample) < NOISE_FLOOR) {
                sample = 0;
            }
            result[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
        }
        return 0;
    }

    @Implementation
    protected static synchronized int sseGetVoconConfigurationSize(long handle) {
        return engines.get(handle) == null ? 0 : 16;
    }

    @Implementation
    protected static synchronized int sseGetVoconConfiguration(long handle, byte[] configuration) {
        int[] settings = engines.get(handle);
        if (settings == null || configuration.length < 16) {
            return 1;
        }
        for (int i = 0; i < 4; i++) {
            for (int b = 0; b < 4; b++) {
                configuration[4 * i + b] = (byte) (settings[i] >> (8 * b));
            }
        }
        return 0;
    }

    @Implementation
    protected static String sseGetVersion() {
        return "sse stand-in 1.0";
    }
}
