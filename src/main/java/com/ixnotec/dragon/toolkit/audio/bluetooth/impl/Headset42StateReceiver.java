/*
 * Keeps a BluetoothHeadset42Controller's headset and audio flags in step with BluetoothHeadset_4_2
 * broadcasts, notifying the controller's listener only when a flag flips. The controller's
 * getStateReceiver hands it out for the two actions in its createFilter.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class Headset42StateReceiver extends BroadcastReceiver {
    final BluetoothHeadset42Controller controller;

    Headset42StateReceiver(BluetoothHeadset42Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothHeadset_4_2.ACTION_STATE_CHANGED)) {
            // A missing extra gives -1, which counts as disconnected.
            int val = intent.getIntExtra(BluetoothHeadset_4_2.EXTRA_STATE, -1);
            Bluetooth.logDebug("Bluetooth state changed: " + val);
            boolean connected = (val == BluetoothHeadset_4_2.STATE_CONNECTED);
            if (controller.mHeadsetConnected != connected) {
                controller.mHeadsetConnected = connected;
                if (controller.mListener != null) {
                    // The reported value comes from getHeadsetState, which re-reads the headset
                    // and can replace the flag just taken from the broadcast.
                    controller.mListener.onConnectionStateChanged(controller.getHeadsetState());
                }
            }
        } else if (action.equals(BluetoothHeadset_4_2.ACTION_AUDIO_STATE_CHANGED)) {
            int val = intent.getIntExtra(BluetoothHeadset_4_2.EXTRA_STATE, -1);
            Bluetooth.logDebug("Bluetooth audio state changed: " + val);
            if (val == BluetoothHeadset_4_2.AUDIO_STATE_DISCONNECTED ||
                    val == BluetoothHeadset_4_2.AUDIO_STATE_CONNECTED ||
                    val == BluetoothHeadset_4_2.AUDIO_STATE_CONNECTING) {
                // CONNECTING maps to false: CONNECTED then CONNECTING clears the flag and reports
                // 0, while DISCONNECTED then CONNECTING reports nothing. Other values, including
                // -1, are ignored.
                boolean connected = (val == BluetoothHeadset_4_2.AUDIO_STATE_CONNECTED);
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
