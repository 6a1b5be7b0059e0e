/*
 * Receives the bind result for VoiceBridge and writes VoiceBridge's shared static fields.
 */
package app.monitor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.voice.VineServiceStub;

import app.util.LogUtil;

final class VoiceServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// connected becomes true only after the listener is registered. A RemoteException leaves
		// connection set but connected false.
		VoiceBridge.connection = (VineServiceStub) service;
		try {
			if (VoiceBridge.connection != null) {
				VoiceBridge.connection.setListener(VoiceBridge.callback);
				synchronized (VoiceBridge.class) {
					VoiceBridge.connected = true;
				}
			}
		} catch (RemoteException e) {
			LogUtil.error(VoiceBridge.TAG, "Exception in connecting to vine - " + e.toString());
			synchronized (VoiceBridge.class) {
				VoiceBridge.connected  = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// disconnect runs while connection is still set, so the listener can be cleared before the
		// reference is dropped.
		VoiceBridge.disconnect();
		VoiceBridge.connection = null;
		LogUtil.info(VoiceBridge.TAG, "Service disconnected");
	}

}
