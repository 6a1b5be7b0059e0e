/*
 * Handles BluetoothHeadset_4_2 binding callbacks for a BluetoothHeadset42Controller by writing its
 * flags directly. A bound service counts only when the controller already has a headset and the
 * wrapper reports true. In that case the service and headset flags are set and the listener hears
 * success and the connection state; otherwise it hears only failure. On disconnection the listener
 * is notified first, then the service flag is cleared.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

final class Headset42ServiceListener implements BluetoothHeadset_4_2.ServiceListener {
    final BluetoothHeadset42Controller controller;

    Headset42ServiceListener(BluetoothHeadset42Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(boolean isConnected) {
        Bluetooth.logDebug("onServiceConnected(), BluetoothHeadset_4_2 service connected");

        Bluetooth.logDebug("onServiceConnected(), mHeadset = " + controller.headset + ", mListener = " + controller.mListener);
        if (controller.headset != null && isConnected) {
            controller.mServiceConnected = true;
            controller.mHeadsetConnected = controller.headset.getState() == BluetoothHeadset_4_2.STATE_CONNECTED;
            if (controller.mListener != null) {
                controller.mListener.onServiceConnected(true);
                // getHeadsetState queries the headset again and rewrites the flag set just above.
                controller.mListener.onConnectionStateChanged(controller.getHeadsetState());
            }

        } else if (controller.mListener != null) {
            controller.mListener.onServiceConnected(false);
        }
    }

    @Override
    public void onServiceDisconnected() {
        Bluetooth.logDebug("BluetoothHeadset_4_2 service disconnected");

        if (controller.mListener != null) {
            controller.mListener.onServiceDisconnected();
        }
        controller.mServiceConnected = false;
    }
}
