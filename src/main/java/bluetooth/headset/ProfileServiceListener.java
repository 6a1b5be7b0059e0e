/*
 * Tracks the headset profile proxy for a ScoEnabler. When the HEADSET profile binds, the proxy is
 * stored and a delayed device check is posted. When it unbinds, the stored proxy is cleared and
 * the check is posted again so that state is re-evaluated. Other profiles are only logged.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
  final ScoEnabler manager;

  ProfileServiceListener(ScoEnabler manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(int profile, BluetoothProfile proxy) {
    if (EulaManager.enabled) {
      Log.d(ScoEnabler.TAG, "Connected to a profile : " + profile);
    }
    if (profile == BluetoothProfile.HEADSET) {
      manager.setHeadset((BluetoothHeadset)proxy);
      manager.postDelayedCheck();
    }
  }

  @Override
  public void onServiceDisconnected(int profile) {
    if (EulaManager.enabled) {
      Log.d(ScoEnabler.TAG, "Disconnected from a profile : " + profile);
    }
    if (profile == BluetoothProfile.HEADSET) {
      manager.setHeadset(null);
      manager.postDelayedCheck();
    }
  }
}
