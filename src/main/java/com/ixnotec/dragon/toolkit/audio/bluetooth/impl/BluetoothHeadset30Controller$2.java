package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks headset connection and audio broadcasts, and notifies the listener only when a flag
 * actually changes.
 */
final class BluetoothHeadset30Controller$2 extends BroadcastReceiver {
  final BluetoothHeadset30Controller owner;

  BluetoothHeadset30Controller$2(BluetoothHeadset30Controller controller) {
    super();
    owner = controller;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    boolean connected = true;
    String action = intent.getAction();
    if (action.equals(BluetoothHeadset_3_0.ACTION_STATE_CHANGED)) {
      // A missing extra gives -1. Any value other than STATE_CONNECTED counts as disconnected.
      int state = intent.getIntExtra(BluetoothHeadset_3_0.EXTRA_STATE, -1);
      Bluetooth.logDebug("Bluetooth state changed: " + state);

      connected = state == BluetoothHeadset_3_0.STATE_CONNECTED;
      if (owner.mHeadsetConnected != connected) {
        owner.mHeadsetConnected = connected;
        if (owner.mListener != null) {
          owner.mListener.onConnectionStateChanged(owner.getHeadsetState());
        }
      }
    } else if (action.equals(BluetoothHeadset_3_0.ACTION_AUDIO_STATE_CHANGED)) {
      int state = intent.getIntExtra(BluetoothHeadset_3_0.EXTRA_STATE, -1);
      Bluetooth.logDebug("Bluetooth audio state changed: " + state);

      // Values outside the three audio states are ignored. CONNECTING counts as not connected.
      if (state == BluetoothHeadset_3_0.AUDIO_STATE_DISCONNECTED
          || state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTED
          || state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTING) {
        connected = state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTED;

        if (owner.mAudioConnected != connected) {
          owner.mAudioConnected = connected;

          if (owner.mListener != null) {
            owner.mListener.onAudioStateChanged(owner.getAudioState());
          }
        }
      }
    }
  }
}
