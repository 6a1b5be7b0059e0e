/*
 * Converts between 16-bit values and two bytes in either byte order; a null order, or any order
 * other than big endian, means little endian.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import java.nio.ByteOrder;

public class ByteUtils {

    private static final String logTag = "AMonitor."
            + ByteUtils.class.getSimpleName();

    public ByteUtils() {}

    //
    // Shorts
    //
    public static int readUnsignedShort(byte b1, byte b2, ByteOrder endian) {
        // Masking keeps each byte in 0..255, so the result lies in 0..65535: bytes 0x12 and 0x34
        // read as 0x1234 in big endian and 0x3412 in little endian.
        int i1 = b1 & 0xFF;
        int i2 = b2 & 0xFF;

        if (endian != null && endian.equals(ByteOrder.BIG_ENDIAN)) {
            // Big endian, for "network" byte order.
            return (i1 << 8) | i2;
        }

        // Little endian.
        return (i2 << 8) | i1;
    }

    /**
     * With a null buffer a new two-byte array is made and the offset is forced to 0. Otherwise the
     * bytes go to offset and offset + 1 of the given buffer, which is also returned. Only the low
     * 16 bits of the int are written.
     */
    public static byte[] writeShort(int _short, byte[] buffer, int offset, ByteOrder endian) {
        offset = (buffer == null ? 0 : offset);
        buffer = (buffer == null ? new byte[2] : buffer);

        int b1 = _short >> 8 & 0xff;
        int b2 = _short & 0xff;
        if (endian != null && endian.equals(ByteOrder.BIG_ENDIAN)) {
            // Big endian(network)
            buffer[offset] = (byte) b1;
            buffer[offset + 1] = (byte) b2;
        } else {
            // Little endian
            buffer[offset] = (byte) b2;
            buffer[offset + 1] = (byte) b1;
        }
        return buffer;
    }
}
