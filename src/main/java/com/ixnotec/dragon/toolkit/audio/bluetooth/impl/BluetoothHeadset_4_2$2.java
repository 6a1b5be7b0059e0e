package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

/**
 * Reports a null profile proxy to the listener as a failed connection.
 */
final class BluetoothHeadset_4_2$2 implements Runnable {
  final BluetoothHeadset_4_2 headset;

  BluetoothHeadset_4_2$2(BluetoothHeadset_4_2 headset_4_) {
    headset = headset_4_;
  }

  @Override
  public final void run() {
    headset.listener.onServiceConnected(false);
  }
}
