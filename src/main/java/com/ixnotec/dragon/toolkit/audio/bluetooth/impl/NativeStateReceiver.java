/*
 * Updates BluetoothNativeImpl's headset and SCO audio flags from two broadcast actions. The
 * listener is called only when a flag actually flips, and any other action is ignored.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Headset connection broadcasts and the platform's SCO audio broadcasts for BluetoothNativeImpl;
 * the listener hears only real changes.
 */
final class NativeStateReceiver extends BroadcastReceiver {
    final BluetoothNativeImpl owner;

    NativeStateReceiver(BluetoothNativeImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra reads as -1, so it counts as disconnected.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            Bluetooth.logDebug("Bluetooth state changed: " + state);
            boolean connected = state == BluetoothHeadset.STATE_CONNECTED;
            // A repeated broadcast of the same state is dropped here; for example, two CONNECTED
            // broadcasts in a row notify once.
            if (owner.mHeadsetConnected != connected) {
                // The flag is written before the listener runs, so getHeadsetState inside the
                // callback already sees the new value.
                owner.mHeadsetConnected = connected;
                if (owner.mListener != null) {
                    owner.mListener.onConnectionStateChanged(owner.getHeadsetState());
                }
            }
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            Bluetooth.logDebug("Bluetooth SCO audio state changed: " + state);
            // Any other SCO state, including a missing extra read as -1, leaves the audio flag
            // unchanged.
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED || state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                boolean connected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                if (owner.mAudioConnected != connected) {
                    // As with the headset flag, the new value is stored before getAudioState is
                    // read for the listener.
                    owner.mAudioConnected = connected;
                    if (owner.mListener != null) {
                        owner.mListener.onAudioStateChanged(owner.getAudioState());
                    }
                }
            }
        }
    }
}
