/*
 * Callback that receives each broadcast BluetoothStateReceiver forwards, with its context and
 * intent.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import android.content.Context;
import android.content.Intent;

public interface BluetoothEventListener {

        void onBluetoothEvent(Context context, Intent intent);

}
