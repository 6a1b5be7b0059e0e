/*
 * Dispatches message codes on the handler's thread. Code 2 passes the byte array in obj to
 * ScoEnabler.voiceHelper. Code 4 looks up the device named by the bundle's device_address and
 * schedules a DelayedCommandTask. Code 5 logs the bundle's error text, and codes 1 and 3 only log.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

final class BluetoothMessageHandler extends Handler {

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        if (EulaManager.enabled) {
          Log.d(ScoEnabler.TAG, "State Change");
        }
        break;
      case 2:
        if (EulaManager.enabled) {
          Log.d(ScoEnabler.TAG, "Message read");
        }
        // The cast expects obj to hold a byte array, and voiceHelper must be set before a code 2
        // message arrives.
        ScoEnabler.voiceHelper.handleResponse((byte[])msg.obj);
        break;
      case 3:
        if (EulaManager.enabled) {
          Log.d(ScoEnabler.TAG, "Message write done");
        }
        break;
      case 4:
        String deviceAddress = msg.getData().getString("device_address");
        BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
        if (EulaManager.enabled) {
          Log.d(ScoEnabler.TAG, "Connected to Device: " + device.getName());
        }
        // The task runs on this same handler 150 ms later.
        this.postDelayed(new DelayedCommandTask(this), 150);
        break;
      case 5:
        Bundle errBundle = msg.getData();
        String errorMessage = errBundle.getString("error");
        Log.e(ScoEnabler.TAG, "Error Encountered : " + errorMessage);
        break;
    }
  }
}
