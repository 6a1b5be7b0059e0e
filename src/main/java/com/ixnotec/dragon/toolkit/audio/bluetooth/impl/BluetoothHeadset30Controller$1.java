package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

final class BluetoothHeadset30Controller$1 implements BluetoothHeadset_3_0$ServiceListener {
  final BluetoothHeadset30Controller owner;

  BluetoothHeadset30Controller$1(BluetoothHeadset30Controller controller) {
    owner = controller;
  }

  @Override
  public final void onServiceConnected(boolean connected) {
    boolean defaultState = false;
    Bluetooth.logDebug("onServiceConnected(), BluetoothHeadset_3_0 service connected");
    Bluetooth.logDebug("onServiceConnected(), mHeadset = " + owner.headset + ", mListener = " + owner.mListener);

    // Only a connected callback with a headset present marks the service connected. The state is
    // read before the listener is told, so onConnectionStateChanged reports the current value.
    if (owner.headset != null && connected) {
      owner.mServiceConnected = true;
      owner.mHeadsetConnected = owner.headset.getState() == BluetoothHeadset_3_0.STATE_CONNECTED ? true : defaultState;
      if (owner.mListener != null) {
        owner.mListener.onServiceConnected(true);
        owner.mListener.onConnectionStateChanged(owner.getHeadsetState());
      }
    } else {
      if (owner.mListener != null) {
        owner.mListener.onServiceConnected(false);
      }
    }
  }

  @Override
  public final void onServiceDisconnected() {
    Bluetooth.logDebug("BluetoothHeadset_3_0 service disconnected");
    if (owner.mListener != null) {
      owner.mListener.onServiceDisconnected();
    }

    // Cleared after the listener is notified, so during that call the service still reads as
    // connected.
    owner.mServiceConnected = false;
  }
}
