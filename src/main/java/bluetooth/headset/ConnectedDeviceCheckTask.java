/*
 * Re-evaluates headset state for a ScoEnabler and publishes the result. It first fetches the
 * shared AovProfile. If the manager's headset proxy reports connected devices, the first device is
 * adopted when it offers the SPP UUID, the discovery service is started, and a
 * HeadsetProtocolHandler is created once the profile connects; then the wearable-headset flag is
 * set and SCO is reported as connected. With no proxy or no connected devices, control falls
 * through to the disconnected path, which clears the AppConfig flags, shuts the profile down and
 * reports SCO as disconnected.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothConstants;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothUtils;
import com.motorola.audiomonitor.bluetooth.utils.HeadsetProtocolHandler;
import com.motorola.audiomonitor.uis.BtTriggerNagActivity;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;

class ConnectedDeviceCheckTask implements Runnable {
  final ScoEnabler manager;

  ConnectedDeviceCheckTask(ScoEnabler manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    ScoEnabler.aovProfile =
        AovProfile.getInstance(
            this.manager.context, BluetoothConstants.SPP_UUID);
    if (manager.headset != null) {
      List<BluetoothDevice> devices = manager.headset.getConnectedDevices();
      if (devices != null && !devices.isEmpty()) {
        if (EulaManager.enabled) {
          Log.d(
              ScoEnabler.TAG,
              "Blutooth Device connected size =" + devices.size() + " connected)");
        }
        // Only the first connected device is checked for SPP. If it lacks the UUID, manager.device
        // is left unchanged, but the run still reports connected.
        BluetoothDevice sppDevice = devices.get(0);
        if (BluetoothUtils.hasSppUuid(sppDevice)) {
          manager.device = sppDevice;
          if (EulaManager.enabled) {
            Log.d(ScoEnabler.TAG, "Bt Headset =" + sppDevice.getName());
          }
          manager.startDiscoveryService();
          // voiceHelper is replaced only when connect returns true; on false, any previous handler
          // stays in place.
          if (ScoEnabler.aovProfile.connect(sppDevice, manager.messageHandler)) {
            ScoEnabler.voiceHelper =
                new HeadsetProtocolHandler(
                    manager.context, manager, ScoEnabler.aovProfile);
          }
        }
        // The flag is set by the first wearable headset in the list, whichever device got
        // SPP. Null entries are skipped.
        for (BluetoothDevice bluetoothDevice : devices) {
          if (bluetoothDevice == null) {
            continue;
          }
          BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
          if (bluetoothClass != null
              && bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
            AppConfig.btHeadsetConnected = true;
            BtTriggerNagActivity.showNotification(this.manager.context);
            break;
          }
        }
        if (EulaManager.enabled) {
          Log.d(
              ScoEnabler.TAG,
              "BT Headset Connected. (WEARABLE_HEADSET=" + AppConfig.btHeadsetConnected + ")");
        }
        manager.notifyScoState(true);
        return;
      } else if (EulaManager.enabled) {
        Log.d(ScoEnabler.TAG, "No Bluetooth device are found.");
      }
    }

    manager.notifyDiscovery();
    if (EulaManager.enabled) {
      Log.d(ScoEnabler.TAG, "BT Headset Disconnected.");
    }
    // Both AppConfig flags are cleared here, so a later connected run must set btHeadsetConnected
    // again.
    AppConfig.headsetAovEnabled = false;

    if (ScoEnabler.aovProfile != null) {
      ScoEnabler.aovProfile.shutdown();
      if (EulaManager.enabled) {
        Log.d(ScoEnabler.TAG, "xEar SPP connection disconnected.");
      }
    }
    AppConfig.btHeadsetConnected = false;
    manager.notifyScoState(false);
  }
}
