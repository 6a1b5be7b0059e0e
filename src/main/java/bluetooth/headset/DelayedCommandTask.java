/*
 * Sends one fixed packet built by PacketBuilder through ScoEnabler.sendBytes;
 * BluetoothMessageHandler posts it 150 ms after a code 4 message.
 */
package bluetooth.headset;

import com.motorola.audiomonitor.bluetooth.utils.PacketBuilder;

class DelayedCommandTask implements Runnable {
  final BluetoothMessageHandler handler;

  DelayedCommandTask(BluetoothMessageHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    ScoEnabler.sendBytes(
        PacketBuilder.buildPacket((byte)2, (byte)0, (byte)0));
  }
}
