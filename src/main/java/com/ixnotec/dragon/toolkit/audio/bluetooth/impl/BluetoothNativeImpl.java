/*
 * A Bluetooth backend that routes voice audio over SCO through AudioManager and tracks headset
 * presence with a BluetoothHeadset. It supplies the hooks it overrides from Bluetooth: headset
 * creation with a NativeServiceListener, an intent filter for headset-connection and SCO-audio
 * broadcasts, and a lazily built NativeStateReceiver. close() undoes both the receiver
 * registration and the headset.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import java.util.Set;

final class BluetoothNativeImpl extends Bluetooth {
  private AudioManager audioManager;
  private BluetoothHeadset.ServiceListener serviceListener;
  private BroadcastReceiver stateReceiver;
  BluetoothHeadset headset;

  public BluetoothNativeImpl(Context context, Bluetooth.HeadsetStateListener listener) {
    super(context, listener);

    audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  public final int getHeadsetState() {
    // Maps the inherited flag to 1 when connected and 0 otherwise. getAudioState uses the same
    // encoding.
    return mHeadsetConnected ? 1 : 0;
  }

  @Override
  public final int getAudioState() {
    return mAudioConnected ? 1 : 0;
  }

  @Override
  public final int getPlaybackStream() {
    return Audio.VOICE_CALL_STREAM;
  }

  @Override
  public final int getRecordingSource() {
    return Audio.DEFAULT_AUDIO_SOURCE;
  }

  @Override
  public final boolean startBluetoothSco() {
    // AudioManager.startBluetoothSco returns nothing, so this reports true unconditionally. The
    // real outcome arrives later as the SCO audio state broadcast that createFilter subscribes to.
    audioManager.startBluetoothSco();
    Log.d("DMT-Bluetooth", "called void mAudioManager.startBluetoothSco");
    return true;
  }

  @Override
  public final void stopBluetoothSco() {
    audioManager.stopBluetoothSco();
  }

  @Override
  public final void close() {
    // The flag is cleared before unregistering, so a repeated close() does not unregister the
    // receiver twice, which would throw.
    if (mStateReceiverRegistered) {
      mStateReceiverRegistered = false;
      mContext.unregisterReceiver(stateReceiver);
    }

    if (headset != null) {
      // Any failure while closing is swallowed, so that the reference is still dropped below.
      try {
        headset.close();
      } catch (Throwable t) {
      }

      headset = null;
    }
  }

  @Override
  public final String[] getBondedDevices() {
    Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    String[] bondedDeviceNames;
    if (bondedDevices == null) {
      bondedDeviceNames = null;
    } else {
      bondedDeviceNames = new String[bondedDevices.size()];
      int i = 0;
      for (BluetoothDevice device : bondedDevices) {
        String deviceName = device.getName();
        if (deviceName == null) {
          deviceName = device.getAddress();
        }
        bondedDeviceNames[i++] = deviceName;
      }
    }
    return bondedDeviceNames;
  }

  @Override
  protected final BroadcastReceiver getStateReceiver() {
    // Created once and cached, so that the instance being unregistered in close() is the one that
    // was registered.
    if (stateReceiver == null) {
      stateReceiver = new NativeStateReceiver(this);
    }
    return stateReceiver;
  }

  @Override
  protected final void createHeadset() {
    Context mContext = this.mContext;
    // Kept across calls, so recreating the headset reuses the same listener.
    if (serviceListener == null) {
      serviceListener = new NativeServiceListener(this);
    }
    headset = new BluetoothHeadset(mContext, serviceListener);
  }

  @Override
  protected final IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_STATE_CHANGED);
    filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
    return filter;
  }
}
