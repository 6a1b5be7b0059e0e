/*
 * Wraps a native FLAC encoder as a producer/consumer pipeline. Producers call enqueue, which
 * splits PCM buffers larger than the encoder's maximum input, and then call markEndOfInput. One
 * consumer thread runs encodeStream, which encodes the queued buffers in order. The native side
 * returns encoded chunks through the onAudioEncoded callback, and flushOutput writes them to the
 * OutputStream. lock guards the input queue and the end flag and carries the wait and notify
 * between the two sides. buildFlacHeader packs the stream marker and a STREAMINFO block from the
 * fields that onMetadata records.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

/**
 * FLAC encoder wrapper class.  This implementation will continuously pull pending buffers
 * of audio from a queue and encode them together.  The encoded buffers are stored to an
 * OutputStream.
 */
public class FlacEncoder {
    private static final String logTag = "AMonitor." + FlacEncoder.class.getSimpleName();

    /**
     * The four-byte marker that starts every FLAC stream.
     */
    public static final byte[] flacMarker = new byte[] { 'f', 'L', 'a', 'C' };

    static {
        System.loadLibrary("flacencoder");
    }

    /**
     * Native encoder handle; 0 means none. encodeStream and finalize reset it to 0 after
     * finishEncode, so the encoder is finished at most once.
     */
    private long encoderHandle = 0;
    /**
     * Reused across chunks and grown only when a chunk is larger than the current array.
     */
    private byte[] scratchBuffer;

    private int sampleRate = 0;
    private int channels = 0;

    private int minBlockSize = 0;
    private int maxBlockSize = 0;
    private int minFrameSize = 0;
    private int maxFrameSize = 0;
    private long totalSamples = 0;
    private byte[] md5Signature = null;

    private final Object lock = new Object();
    private final List pendingInput = new LinkedList();
    private final List encodedOutput = new LinkedList();
    /**
     * encoding keeps the consumer loop alive, inputFinished is set by markEndOfInput, and
     * interrupted makes encodeStream throw after the encoder is finished.
     */
    private boolean encoding = true;
    private boolean inputFinished = false;
    private boolean interrupted = false;

    int bytesIn = 0;
    int bytesOut = 0;

    public FlacEncoder(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.encoderHandle = encoderInit(sampleRate, channels);
    }

    public boolean enqueue(ProtectedByteBuffer buffer) {

        int maxInputBuffer = getMaxInputSize();
        synchronized (lock) {
            // For example, with a maximum of 4096, a 10000-byte buffer becomes slices of 4096,
            // 4096 and 1808 bytes at offsets 0, 4096 and 8192, queued in that order.
            if (buffer.capacity() > maxInputBuffer) {
                int startIndex = 0;
                int remainder = buffer.capacity();
                while (remainder > 0) {
                    int length;
                    if (remainder > maxInputBuffer) {
                        length = maxInputBuffer;
                    } else {
                        length = remainder;
                    }

                    pendingInput.add(new ProtectedByteBuffer(buffer, startIndex, length));
                    remainder -= length;
                    startIndex += length;
                }
            } else {
                pendingInput.add(buffer);
            }

            // Wakes encodeStream if it is waiting on an empty queue.
            lock.notify();
        }

        return true;
    }

    public void encodeStream(OutputStream outputStream) throws IOException {
        while (encoding) {
            ProtectedByteBuffer toEncode = null;
            synchronized (lock) {
                // The end flag is checked only when the queue is empty, so every buffer queued
                // before markEndOfInput is encoded before the loop stops.
                if (pendingInput.isEmpty()) {
                    if (inputFinished) {
                        encoding = false;
                    } else {
                        try {
                            // An interrupt ends the loop and the encode reports it.
                            lock.wait();
                        } catch (InterruptedException e) {
                            interrupted = true;
                            encoding = false;
                        }
                    }
                } else {
                    toEncode = (ProtectedByteBuffer) pendingInput.remove(0);
                }
            }

            // Encoding happens outside the lock, so enqueue is not blocked during the native call.
            if (toEncode != null) {
                bytesIn += toEncode.capacity();
                boolean result = encodeBuffer(this.encoderHandle, toEncode);

                // A buffer that fails is logged and skipped, and the loop carries on with the next
                // one.
                if (result) {
                    flushOutput(outputStream);
                } else {
                    Log.e(logTag, "Failed to queue audio for FLAC encoding.");
                }
            }
        }

        // finishEncode runs even after an interrupt. Chunks it produces are written by the final
        // flushOutput only when the loop ended normally.
        finishEncode(this.encoderHandle);
        this.encoderHandle = 0;

        if (interrupted) {
            throw new IOException("FLAC encoding interrupted");
        }

        flushOutput(outputStream);
    }

    private boolean encodeBuffer(long handle, ProtectedByteBuffer toEncode) {
        return encode(handle, toEncode, toEncode.capacity());

    }

    /**
     * Writes the chunks in arrival order through the scratch array, frees each native buffer after
     * writing it, and then empties the list.
     */
    private void flushOutput(OutputStream outputStream) throws IOException {
        if (!encodedOutput.isEmpty()) {
            for (ByteBuffer bb : (List<ByteBuffer>)encodedOutput) {
                if (scratchBuffer == null || scratchBuffer.length < bb.capacity()) {
                    scratchBuffer = new byte[bb.capacity()];
                }

                bb.get(scratchBuffer, 0, bb.capacity());

                outputStream.write(scratchBuffer, 0, bb.capacity());

                disposeBuffer(bb);
            }
            encodedOutput.clear();
        }
    }

    public int getMaxInputSize() {
        return getMaxInputBufferSize(this.encoderHandle);
    }

    /**
     * Must be called once all input is queued; otherwise encodeStream keeps waiting until its
     * thread is interrupted.
     */
    public void markEndOfInput() {
        synchronized (lock) {
            inputFinished = true;
            lock.notify();
        }
    }

    @Override
    protected void finalize() {
        pendingInput.clear();
        for (ByteBuffer b : (List<ByteBuffer>)encodedOutput) {
            disposeBuffer(b);
        }
        encodedOutput.clear();

        if (encoderHandle > 0) {
            Log.w(logTag, "finalize: encoder=" + encoderHandle + ", this=" + this);
            finishEncode(encoderHandle);
            encoderHandle = 0;
        }
    }

    private native long encoderInit(int sampleRate, int channels);

    private native int getMaxInputBufferSize(long encoderHandle);

    private native boolean encode(long encoderHandle, ProtectedByteBuffer pcmData, int size);

    private native void finishEncode(long encoderHandle);

    /** Native callback **/
    private void onAudioEncoded(ByteBuffer encodedAudio, int offset, int size) {
        bytesOut += encodedAudio.capacity();
        encodedOutput.add(encodedAudio);
    }

    private native void disposeBuffer(ByteBuffer encodedBuffer);

    private void onMetadata(int minBlockSize, int maxBlockSize, int minFrameSize, int maxFrameSize,
            long totalSamples, byte[] md5Signature) {

        this.minBlockSize = minBlockSize;
        this.maxBlockSize = maxBlockSize;
        this.minFrameSize = minFrameSize;
        this.maxFrameSize = maxFrameSize;
        this.totalSamples = totalSamples;
        this.md5Signature = md5Signature;
    }

    public byte[] buildFlacHeader() {
        // 42 bytes is the 4-byte marker, plus a 4-byte block header, plus the 34-byte STREAMINFO
        // body.
        ByteBuffer buffer = ByteBuffer.allocate(42);
        buffer.order(ByteOrder.BIG_ENDIAN);

        // marker
        buffer.put(flacMarker);

        // METADATA_BLOCK_STREAMINFO
        buffer.put((byte)0x80);

        // length
        buffer.put(toThreeBytes(34));

        // Metadata Block
        buffer.putShort((short)minBlockSize);
        // The body is 2 + 2 + 3 + 3 + 8 + 16 bytes. md5Signature must be 16 bytes; if it is still
        // null, put throws NullPointerException.
        buffer.putShort((short)maxBlockSize);
        buffer.put(toThreeBytes(minFrameSize));
        buffer.put(toThreeBytes(maxFrameSize));
        buffer.put(packStreamInfo());
        buffer.put(md5Signature);
        return buffer.array();
    }

    /**
     * Gives the low 24 bits in big-endian order; for example, 34 becomes 0x00, 0x00, 0x22.
     */
    public byte[] toThreeBytes(int value) {
        return new byte[] { (byte)((value >> 16) & 0xFF), (byte)((value >> 8) & 0xff),
                (byte)(value & 0xFF) };
    }

    /**
     * Packs a 20-bit sample rate, 3 bits of channels minus 1, 5 bits of bits-per-sample minus 1,
     * and 36 bits of total samples. For example, 16000 (0x3E80) in mono gives 0x03, 0xE8, 0x00.
     */
    public byte[] packStreamInfo() {
        byte[] packed = new byte[8];
        packed[0] = (byte)((sampleRate >> 12) & 0xFF);
        packed[1] = (byte)((sampleRate >> 4) & 0xFF);
        packed[2] = (byte)((sampleRate & 0xF) << 4);
        packed[2] |= (byte)(((channels - 1) & 0x7) << 1);
        // The low bit of packed[2] stays 0 and these four bits are all 1, so bits-per-sample minus
        // 1 is 01111 = 15, meaning 16-bit samples.
        packed[3] = (byte)0xF0; // bits per sample in first 4 bits

        // Only the top 4 of the 36 total-sample bits go here; bytes 4 to 7 hold the lower 32.
        packed[3] |= (byte)((totalSamples >> 32) & 0xF);
        packed[4] = (byte)((totalSamples >> 24) & 0xFF);
        packed[5] = (byte)((totalSamples >> 16) & 0xFF);
        packed[6] = (byte)((totalSamples >> 8) & 0xFF);
        packed[7] = (byte)(totalSamples & 0xFF);
        return packed;
    }
}
