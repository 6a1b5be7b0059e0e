/*
 * Checks recorded enrollment audio with a native library, which is loaded and initialized once
 * when the class is first used. The native result is a set of bit flags that is mapped to one app
 * error code. check adds up the capacities of all buffers and takes the sample rate from the first
 * buffer. It returns 0 for null or empty input, and also when no relevant flag is set.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

public class TrainingAudioChecker {
    private static final String TAG;
    /**
     * Raw native result of the most recent check. It is reset to 0 at the start of each call.
     */
    private int lastResult = 0;

    private static native int checkNative(ProtectedByteBuffer[] audio, int size, int sampleRate);

    private static native void initNative();

    static {
        TAG = "AMonitor." + TrainingAudioChecker.class.getSimpleName();
        // The library load and the native init run in the static initializer, so a failure in
        // either one makes class initialization fail the first time the class is used.
        System.loadLibrary("trainingcheck");
        initNative();
    }

    public int check(ProtectedByteBuffer[] audio) {
        int result = 0;
        lastResult = 0;

        if (audio != null && audio.length >= 1) {
            // The sample rate is read from the first buffer only.
            int sampleRate = audio[0].getSampleRate();
            int totalBytes = 0;

            for (ProtectedByteBuffer b : audio) {
                // The total uses capacity, not the number of bytes written. A null element in the
                // array throws here.
                totalBytes += b.capacity();
            }

            lastResult = checkNative(audio, totalBytes, sampleRate);
            result = mapErrorToCode(lastResult);
        }

        return result;
    }

    /**
     * Tests the flags in a fixed priority order, and only the first set flag decides the code. For
     * example, raw 0x5 (too quiet plus insufficient SNR) gives 3. Raw 0x3C0 alone is recorded in
     * metrics but masks to 0 and returns 0. A leftover value with none of the listed bits, such as
     * 0x10, gives 11.
     */
    private int mapErrorToCode(int errCode) {
        int code = 0;

        logDebug(String.format("Raw LTNE audio check result 0x%x", errCode));

        if (errCode != 0) {
            // Record the raw check result in the metrics
            MetricsUploader.getInstance().recordEnrollAudioCheckError(errCode);

            // The 0x3C0 error bits are ignored
            errCode &= ~0x3C0;
            logDebug(String.format("Raw LTNE audio check result after ignoring errors 0x%x", errCode));

            // A result made only of ignored bits stops here and keeps code 0, although the raw
            // value was already recorded.
            if (errCode != 0) {
                if ((errCode & 0x1) != 0) {
                    logDebug("ERROR: Too quiet (ltne)");
                    code = 3;
                } else if ((errCode & 0x2) != 0) {
                    logDebug("ERROR: Too noisy (ltne)");
                    code = 7;
                } else if ((errCode & 0x4) != 0) {
                    logDebug("ERROR: Insufficient SNR (ltne)");
                    code = 24;
                } else if ((errCode & 0x8) != 0) {
                    logDebug("ERROR: fulctuating noise (ltne");
                    code = 7;
                } else if ((errCode & 0x20) != 0) {
                    logDebug("ERROR: insufficient post speech (ltne)");
                    code = 16;
                } else if ((errCode & 0x400) != 0) {
                    logDebug("ERROR: near saturation in active speech (ltne)");
                    code = 4;
                } else if ((errCode & 0x800) != 0) {
                    logDebug("ERROR: near saturation outside active speech (ltne)");
                    code = 4;
                } else if ((errCode & 0x1000) != 0) {
                    logDebug("ERROR: too short utterrance (ltne)");
                    code = 5;
                } else if ((errCode & 0x2000) != 0) {
                    logDebug("ERROR: too long gap in speech (ltne)");
                    code = 8;
                } else {
                    // Fallback for any remaining bit that is not tested above.
                    code = 11;
                }
            }
        }

        return code;
    }

    private void logDebug(String message) {
        if (EulaManager.enabled) {
            Log.d(TAG, message);
        }
    }
}
