package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

/**
 * connected is false when the platform delivered a null profile proxy.
 */
public interface BluetoothHeadset_4_2$ServiceListener {
  void onServiceConnected(boolean connected);

  void onServiceDisconnected();
}
