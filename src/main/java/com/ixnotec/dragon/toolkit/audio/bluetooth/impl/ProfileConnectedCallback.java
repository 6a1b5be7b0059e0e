/*
 * A Runnable, posted on the handler, that tells the headset's listener the profile proxy was
 * obtained.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

final class ProfileConnectedCallback implements Runnable {
  final BluetoothHeadset_4_2 headset;

  ProfileConnectedCallback(BluetoothHeadset_4_2 headset) {
    this.headset = headset;
  }

  @Override
  public final void run() {
    headset.listener.onServiceConnected(true);
  }
}
