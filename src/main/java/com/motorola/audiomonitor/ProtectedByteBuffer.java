package com.motorola.audiomonitor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps a ByteBuffer with an int tag that copies carry over. Reads rewind first and use
 * little-endian order.
 */
public class ProtectedByteBuffer {

    // ----------------------------- Variables

    private final ByteBuffer mByteBuffer;
    private final int mAffinityData;

    // ------------------------ Constructors

    public ProtectedByteBuffer(int bytes, int affinityData) {
        mByteBuffer = ByteBuffer.allocateDirect(bytes);
        this.mAffinityData = affinityData;
    }

    public ProtectedByteBuffer(ByteBuffer byteBuffer, int affinityData) {
        // The given buffer is used as is, not copied. Only its position is reset to 0.
        mByteBuffer = byteBuffer;
        mByteBuffer.rewind();
        this.mAffinityData = affinityData;
    }

    public ProtectedByteBuffer(byte[] bytes, int affinityData) {
        mByteBuffer = ByteBuffer.allocateDirect(bytes.length);
        mByteBuffer.put(bytes);
        mByteBuffer.rewind();
        this.mAffinityData = affinityData;
    }

    public ProtectedByteBuffer(ProtectedByteBuffer protectedByteBuffer, int offset) {
        // Copies from offset to the end. For example, capacity 320 and offset 64 give 256 bytes.
        this(protectedByteBuffer, offset, protectedByteBuffer.capacity() - offset);
    }

    public ProtectedByteBuffer(ProtectedByteBuffer protectedByteBuffer, int offset, int length) {
        mByteBuffer = ByteBuffer.allocateDirect(length);
        mByteBuffer.put(protectedByteBuffer.mByteBuffer.array(), offset, length);
        mByteBuffer.rewind();

        mAffinityData = protectedByteBuffer.mAffinityData;
    }

    // ----------------------------- Public methods

    public synchronized short getFirstShort() {
        mByteBuffer.rewind();
        // The order is set on each read because a new ByteBuffer starts big-endian.
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return mByteBuffer.getShort();
    }

    public synchronized int capacity() {
        return mByteBuffer.capacity();
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(mByteBuffer.array());
    }

    public void writeTo(OutputStream os, int offset, int length) throws IOException {
        os.write(mByteBuffer.array(), offset, length);
    }

    public synchronized short[] getShortArray() {
        mByteBuffer.rewind();
        // An odd capacity drops the last byte. For example, 321 bytes give 160 shorts.
        short[] shortArray = new short[mByteBuffer.capacity() / 2];
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < shortArray.length; i++)
            shortArray[i] = mByteBuffer.getShort();

        return shortArray;
    }

    public int getAffinityData() {
        return mAffinityData;
    }

}
