/*
 * Assembles one command frame: a 0x7F 0xFF header, a two-byte big-endian length, opcode,
 * sub-opcode, payload, a constant 0xFF checksum byte and a 0xF7 tail. The constructor sizes the
 * buffer once, at 8 bytes plus the payload.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import java.nio.ByteOrder;

public class CommandPacketBuilder implements BluetoothConstants {
    private byte opcode;
    private byte subOpcode;
    private byte payload[];

    private int frameLength = 8;
    private int payloadLength;

    private byte[] buffer;

    private static final String logTag = "AMonitor." +
            CommandPacketBuilder.class.getSimpleName();

    public CommandPacketBuilder(byte opcode, byte subOpcode, byte... payload) {
        this.opcode = opcode;
        this.subOpcode = subOpcode;
        this.payload = payload;

        int payLoadLen = payload == null ? 0 : payload.length;
        this.payloadLength = payLoadLen;

        this.frameLength += payLoadLen; // increment the frame length by payload size

        this.buffer = new byte[frameLength];
    }

    public byte[] buildPacket() {
        int index = 0, i = 0;

        // header
        buffer[index++] = (byte) 0x7F;
        buffer[index++] = (byte) 0xFF;

        // length
        byte[] temp = new byte[2];
        // The length field counts the payload plus one, so a null or empty payload gives 1. A
        // 3-byte payload gives the field 0x00 0x04 in an 11-byte frame.
        int payLoadLen = payload == null ? 1: payloadLength + 1;
        ByteUtils.writeShort(payLoadLen, temp, 0, ByteOrder.BIG_ENDIAN);
        // The reversed index still copies temp[0] and then temp[1], so the big-endian order is
        // kept.
        for (i = temp.length - 1; i >= 0; i--) {
            buffer[index++] = temp[temp.length - (1 + i)];
        }
        // opcode
        buffer[index++] = opcode;

        // sub-opcode
        buffer[index++] = subOpcode;

        // payload
        if (payload != null) {
            for (i = 0; i < payload.length; i++) {
                buffer[index++] = payload[i];
            }
        }

        // checksum
        buffer[index++] = (byte) 0xFF;
        // tail
        buffer[index++] = (byte) 0xF7;
        // Every call rewrites and returns the same array.
        return this.buffer;
    }

}
