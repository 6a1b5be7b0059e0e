package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

/**
 * Tells the listener the profile service went away, after the proxy was cleared.
 */
final class BluetoothHeadset_4_2$3 implements Runnable {
  final BluetoothHeadset_4_2 headset;

  BluetoothHeadset_4_2$3(BluetoothHeadset_4_2 headset_4_) {
    headset = headset_4_;
  }

  @Override
  public final void run() {
    headset.listener.onServiceDisconnected();
  }
}
