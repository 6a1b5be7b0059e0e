package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Follows the adapter for an RfcommBase: turning off ends its threads and disables it; turning on
 * makes it idle, and listening again unless it was stopped.
 */
class AdapterStateReceiver extends BroadcastReceiver {
    final RfcommBase owner;

    AdapterStateReceiver(RfcommBase owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (EulaManager.enabled) {
            Log.d(RfcommBase.TAG, "Adapter state=" + state);
        }
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_OFF:
                owner.adapterOff();
                break;
            case BluetoothAdapter.STATE_ON:
                owner.adapterOn();
                break;
            default:
                break;
        }
    }
}
