package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

/**
 * Reports a bound headset proxy to the listener as a successful connection.
 */
final class BluetoothHeadset_4_2$1 implements Runnable {
  final BluetoothHeadset_4_2 headset;

  BluetoothHeadset_4_2$1(BluetoothHeadset_4_2 headset_4_) {
    headset = headset_4_;
  }

  @Override
  public final void run() {
    headset.listener.onServiceConnected(true);
  }
}
