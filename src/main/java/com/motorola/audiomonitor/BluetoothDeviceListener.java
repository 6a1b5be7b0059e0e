package com.motorola.audiomonitor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothEventListener;

class BluetoothDeviceListener implements BluetoothEventListener {
    final EnrollmentThread owner;
    BluetoothDeviceListener(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void onBluetoothEvent(Context context, Intent intent) {
        // Every bluetooth event is logged as an error, but result 36 is posted only when
        // AppConfig.btHeadsetConnected is set.
        Log.e(EnrollmentThread.logTag,
                        "ERROR: BTDevice active during training enrollment");
        if (AppConfig.btHeadsetConnected) {
            owner.postEnrollmentResult(false,
                            36);
        }
    }
}
