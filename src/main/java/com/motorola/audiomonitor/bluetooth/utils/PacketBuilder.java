/*
 * Builds a command packet in one static call from an opcode, an action and optional argument
 * bytes, through CommandPacketBuilder.
 */
package com.motorola.audiomonitor.bluetooth.utils;

public class PacketBuilder {
 public static byte[] buildPacket(byte opCode, byte action, byte ... args) {
  CommandPacketBuilder packetBuilder = new CommandPacketBuilder(opCode, action, args);

  byte[] packet = packetBuilder.buildPacket();

  return packet;
 }
}
