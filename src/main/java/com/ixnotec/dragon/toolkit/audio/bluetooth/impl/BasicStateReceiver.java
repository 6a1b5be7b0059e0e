/*
 * Updates a BluetoothHeadsetBasicController's cached headset and audio connection flags from
 * headset broadcasts, and tells its listener only when a flag actually flips. The controller hands
 * it out through getStateReceiver, paired with the two actions in its createFilter.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BasicStateReceiver extends BroadcastReceiver {
    final BluetoothHeadsetBasicController controller;

    BasicStateReceiver(BluetoothHeadsetBasicController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothHeadset.ACTION_STATE_CHANGED)) {
            // A missing extra yields -1, which is not STATE_CONNECTED and so counts as
            // disconnected.
            int val = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            Bluetooth.logDebug("Bluetooth state changed: " + val);
            boolean connected = (val == BluetoothHeadset.STATE_CONNECTED);
            if (controller.mHeadsetConnected != connected) {
                controller.mHeadsetConnected = connected;
                if (controller.mListener != null) {
                    controller.mListener.onConnectionStateChanged(controller.getHeadsetState());

                }
            }
        } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            int val = intent.getIntExtra(BluetoothHeadset.EXTRA_AUDIO_STATE, -1);
            Bluetooth.logDebug("Bluetooth audio state changed: " + val);
            // Any other audio state, including a missing extra (-1), is ignored and leaves the
            // flag as it was, so an in-between state produces no event.
            if (val == BluetoothHeadset.AUDIO_STATE_CONNECTED || val == BluetoothHeadset.AUDIO_STATE_DISCONNECTED) {
                boolean connected = (val == BluetoothHeadset.AUDIO_STATE_CONNECTED);
                if (controller.mAudioConnected != connected) {
                    controller.mAudioConnected = connected;
                    if (controller.mListener != null) {
                        controller.mListener.onAudioStateChanged(controller.getAudioState());
                    }
                }
            }
        }
    }
}
