/*
 * Wraps a native sample-rate converter from the rateconv library that lowers the rate of two-byte
 * audio samples held in ProtectedByteBuffers. The constructor creates the native state and keeps
 * its handle, downsampleBuffer converts between byte and sample counts around the native call, and
 * release frees the state, with finalize calling it as a backstop.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import com.motorola.audiomonitor.ProtectedByteBuffer;

public class DownSampler {
    private static final String logTag;
    /**
     * Zero means no native state; release resets it to zero so the native state is freed only
     * once.
     */
    private long nativeHandle = 0;

    static {
        logTag = "AMonitor." + DownSampler.class.getSimpleName();
        System.loadLibrary("rateconv");
    }

    public DownSampler(int srcRate, int tgtRate) {
        // Only strict downsampling is accepted: 16000 to 8000 works, while 16000 to 16000 or 8000
        // to 16000 throws.
        if (srcRate <= tgtRate) {
            Log.e(logTag, "No supported downsampling. src=" + srcRate + " tgt=" + tgtRate);
            throw new IllegalArgumentException("Invalid sampling rate");
        }
        this.nativeHandle = samplerInit(srcRate, tgtRate);
        if (this.nativeHandle == 0) {
            throw new RuntimeException("Failed to init native sampler");
        }
    }

    public int downsampleBuffer(ProtectedByteBuffer srcByteBuffer, int srcOffsetBytes, int totalBytesToProcess, ProtectedByteBuffer dstByteBuffer) {
        // Byte counts become sample counts at two bytes per sample and back again: 320 bytes are
        // 160 samples, and if the native call reports 80 output samples the method returns 160
        // bytes; an odd byte count drops its last byte.
        int totalSamplesToProcess = totalBytesToProcess / 2;
        return downsample(this.nativeHandle, srcByteBuffer, srcOffsetBytes, totalSamplesToProcess, dstByteBuffer) * 2;
    }

    public void release() {
        if (this.nativeHandle != 0) {
            samplerClean(this.nativeHandle);
            this.nativeHandle = 0L;
        }
    }

    @Override // java.lang.Object
    protected void finalize() {
        // A non-zero handle here means release was not called before the object became
        // unreachable, so a warning is logged first.
        if (this.nativeHandle != 0) {
            Log.w(logTag, "finalize: this=" + this);
        }
        release();
    }

    private native int downsample(long handle, ProtectedByteBuffer srcBuffer, int srcOffsetBytes, int sampleCount, ProtectedByteBuffer dstBuffer);

    private native void samplerClean(long handle);

    private native long samplerInit(int srcRate, int tgtRate);
}
