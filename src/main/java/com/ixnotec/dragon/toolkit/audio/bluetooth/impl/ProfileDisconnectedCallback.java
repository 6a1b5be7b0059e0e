/*
 * A Runnable, posted on the handler, that tells the headset's listener the profile service went
 * away.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

final class ProfileDisconnectedCallback implements Runnable {
  final BluetoothHeadset_4_2 headset;

  ProfileDisconnectedCallback(BluetoothHeadset_4_2 headset) {
    this.headset = headset;
  }

  @Override
  public final void run() {
    headset.listener.onServiceDisconnected();
  }
}
