/*
 * Passes the headset service callbacks on to BluetoothNativeImpl. It writes the owner's connection
 * fields and forwards to the owner's listener when one is set.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

/**
 * Headset service callbacks of BluetoothNativeImpl: seeds the connection flag from the headset
 * once the service is up and tells the listener.
 */
final class NativeServiceListener implements BluetoothHeadset.ServiceListener {
    final BluetoothNativeImpl owner;

    NativeServiceListener(BluetoothNativeImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected() {
        Bluetooth.logDebug("BluetoothHeadset service connected");
        // With no headset object, the service is reported as connected-false and mServiceConnected
        // stays as it was.
        if (owner.headset == null) {
            if (owner.mListener != null) {
                owner.mListener.onServiceConnected(false);
            }
        } else {
            owner.mServiceConnected = true;
            // The headset flag is seeded from a fresh query, so the state report that follows
            // covers a headset connected before the service came up.
            owner.mHeadsetConnected = owner.headset.getState() == BluetoothHeadset.STATE_CONNECTED;
            if (owner.mListener != null) {
                owner.mListener.onServiceConnected(true);
                owner.mListener.onConnectionStateChanged(owner.getHeadsetState());
            }
        }
    }

    @Override
    public final void onServiceDisconnected() {
        Bluetooth.logDebug("BluetoothHeadset service disconnected");
        if (owner.mListener != null) {
            // The listener runs before the flag is cleared.
            owner.mListener.onServiceDisconnected();
        }
        owner.mServiceConnected = false;
    }
}
