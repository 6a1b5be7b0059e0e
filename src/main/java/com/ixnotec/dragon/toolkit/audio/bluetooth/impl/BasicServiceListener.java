/*
 * Turns headset service binding callbacks into listener events for a
 * BluetoothHeadsetBasicController, writing the controller's shared flags directly. On connect it
 * reports failure if the controller has no headset object. Otherwise it marks the service
 * connected, seeds the headset flag from the live state, and reports success followed by the
 * current connection state. On disconnect the listener is told first, then the service flag is
 * cleared.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

final class BasicServiceListener implements BluetoothHeadset.ServiceListener {
    final BluetoothHeadsetBasicController controller;

    BasicServiceListener(BluetoothHeadsetBasicController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected() {
        Bluetooth.logDebug("BluetoothHeadset service connected");
        if (controller.headset == null) {
            if (controller.mListener != null) {
                controller.mListener.onServiceConnected(false);
            }
        } else {
            controller.mServiceConnected = true;
            controller.mHeadsetConnected = controller.headset.getState() == BluetoothHeadset.STATE_CONNECTED;
            if (controller.mListener != null) {
                controller.mListener.onServiceConnected(true);
                controller.mListener.onConnectionStateChanged(controller.getHeadsetState());
            }
        }
    }

    @Override
    public void onServiceDisconnected() {
        Bluetooth.logDebug("BluetoothHeadset service disconnected");
        if (controller.mListener != null) {
            controller.mListener.onServiceDisconnected();
        }
        controller.mServiceConnected = false;
    }
}
