/*
 * Turns Bluetooth broadcasts into calls on a ScoEnabler. A headset connection change posts the
 * manager's delayed device check. An audio state change on the manager's tracked device reports
 * SCO up or down. The adapter turning on requests a headset proxy if none is held. The receiver
 * keeps no state of its own and reads the manager's headset and device fields.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothEventListener;
import com.motorola.audiomonitor.utils.EulaManager;

class BluetoothEventReceiver implements BluetoothEventListener {
  final ScoEnabler manager;

  BluetoothEventReceiver(ScoEnabler manager) {
    this.manager = manager;
  }

  @Override
  public void onBluetoothEvent(Context context, Intent intent) {
    String action = intent.getAction();
    if (action != null) {
      if (EulaManager.enabled) {
        Log.d(ScoEnabler.TAG, "onReceive()  <> = " + intent.getAction());
      }
      if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
        manager.postDelayedCheck();
      } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
        // A missing extra reads as -1, which the checks below treat as not connected.
        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
        int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
        BluetoothDevice device =
            intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (EulaManager.enabled) {
          Log.d(
              ScoEnabler.TAG,
              "SCO Audio State change: " + state + " prev: " + prevState);
        }
        // Events for other devices, or events that arrive before a proxy and a device are known,
        // are ignored; equals is false when the intent carries no device.
        if (manager.headset != null && manager.device != null && manager.device.equals(device)) {
          // Only edges are reported: STATE_AUDIO_CONNECTED to disconnected reports false,
          // connecting to connected reports true, and disconnected to connecting reports nothing.
          if (state != BluetoothHeadset.STATE_AUDIO_CONNECTED
              && prevState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
            manager.onScoStateChanged(false);
          } else if (prevState != BluetoothHeadset.STATE_AUDIO_CONNECTED
              && state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
            manager.onScoStateChanged(true);
          }
        }
      } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        int state =
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        int prevState =
            intent.getIntExtra(
                BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                -1);
        if (EulaManager.enabled) {
          Log.d(
              ScoEnabler.TAG,
              "Bluetooth State change: " + state + " prev: " + prevState);
        }
        if (state == BluetoothAdapter.STATE_ON && manager.headset == null) {
          manager.requestHeadsetProxy();
        }
      }
    }
  }
}
