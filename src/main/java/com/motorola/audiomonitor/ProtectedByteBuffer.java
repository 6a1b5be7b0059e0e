/*
 * Holds a block of audio bytes with its sample rate and reads it back as little-endian shorts or
 * as raw bytes. Range copies and writes go through slice, a duplicate view with its own position
 * and limit, so they leave the main buffer's position alone. The short readers instead move the
 * main buffer's position, and they and capacity are synchronized while writeTo is not.
 */
package com.motorola.audiomonitor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps a ByteBuffer with its sample rate, which copies carry over. Reads rewind first and use
 * little-endian order.
 */
public class ProtectedByteBuffer {

    // ----------------------------- Variables

    private final ByteBuffer mByteBuffer;
    /**
     * Fixed at construction; the range constructors take it from their source.
     */
    private final int mSampleRate;

    // ------------------------ Constructors

    public ProtectedByteBuffer(int bytes, int sampleRate) {
        // Newly allocated buffers are zero-filled, so this starts as silence of the given byte
        // length.
        mByteBuffer = ByteBuffer.allocateDirect(bytes);
        this.mSampleRate = sampleRate;
    }

    public ProtectedByteBuffer(ByteBuffer byteBuffer, int sampleRate) {
        // The given buffer is kept, not copied, so its storage and position are shared with the
        // caller, and the rewind moves the caller's position too.
        mByteBuffer = byteBuffer;
        mByteBuffer.rewind();
        this.mSampleRate = sampleRate;
    }

    public ProtectedByteBuffer(byte[] bytes, int sampleRate) {
        mByteBuffer = ByteBuffer.allocateDirect(bytes.length);
        mByteBuffer.put(bytes);
        mByteBuffer.rewind();
        this.mSampleRate = sampleRate;
    }

    public ProtectedByteBuffer(ProtectedByteBuffer protectedByteBuffer, int offset) {
        // Copies from offset to the end, for example capacity 3200 and offset 320 copies 2880
        // bytes.
        this(protectedByteBuffer, offset, protectedByteBuffer.capacity() - offset);
    }

    public ProtectedByteBuffer(ProtectedByteBuffer protectedByteBuffer, int offset, int length) {
        mByteBuffer = ByteBuffer.allocateDirect(length);
        // A range past the source capacity makes slice set an over-large limit, which throws
        // IllegalArgumentException.
        mByteBuffer.put(protectedByteBuffer.slice(offset, length));
        mByteBuffer.rewind();

        mSampleRate = protectedByteBuffer.mSampleRate;
    }

    // ----------------------------- Public methods

    public synchronized short getFirstShort() {
        mByteBuffer.rewind();
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return mByteBuffer.getShort();
    }

    public synchronized int capacity() {
        return mByteBuffer.capacity();
    }

    public void writeTo(OutputStream os) throws IOException {
        writeTo(os, 0, capacity());
    }

    public void writeTo(OutputStream os, int offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        // Reading through the view means the main buffer's position is untouched by writes.
        slice(offset, length).get(bytes);
        os.write(bytes);
    }

    /**
     * A view of the bytes; read through it rather than through array(), which a direct buffer
     * need not have.
     */
    private ByteBuffer slice(int offset, int length) {
        ByteBuffer view = mByteBuffer.duplicate();
        // Clearing resets the view to the full capacity first, so the new position is never
        // rejected by a smaller limit copied from the main buffer.
        view.clear();
        view.position(offset);
        view.limit(offset + length);
        return view;
    }

    public synchronized short[] getShortArray() {
        mByteBuffer.rewind();
        // An odd byte count drops the last byte, for example 3201 bytes give 1600 shorts.
        short[] shortArray = new short[mByteBuffer.capacity() / 2];
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < shortArray.length; i++)
            shortArray[i] = mByteBuffer.getShort();

        return shortArray;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

}
