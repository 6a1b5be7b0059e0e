/*
 * A Runnable, posted on the handler, that tells the headset's listener the profile connected but
 * without a proxy.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

final class ProfileNotConnectedCallback implements Runnable {
  final BluetoothHeadset_4_2 headset;

  ProfileNotConnectedCallback(BluetoothHeadset_4_2 headset) {
    this.headset = headset;
  }

  @Override
  public final void run() {
    headset.listener.onServiceConnected(false);
  }
}
