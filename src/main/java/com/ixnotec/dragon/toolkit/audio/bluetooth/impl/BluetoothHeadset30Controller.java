/*
 * Controls a Bluetooth headset through the BluetoothHeadset_3_0 wrapper, where starting and
 * stopping SCO means starting and stopping voice recognition on the headset. createHeadset must
 * run before the state and SCO methods, since they dereference headset. Its service listener seeds
 * the shared flags once bound, and the lazily built receiver, matched to createFilter's two
 * actions, keeps them current and notifies the listener only when a flag flips. Unlike the cached
 * audio flag, the headset state is re-read from the wrapper on every getHeadsetState call and
 * written back into mHeadsetConnected. close unregisters the receiver and drops the headset.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Set;

final class BluetoothHeadset30Controller extends Bluetooth {

    /**
     * Null before createHeadset and after close; the service callbacks check it before use.
     */
    BluetoothHeadset_3_0 headset;

    private BroadcastReceiver stateReceiver;
    private BluetoothHeadset_3_0.ServiceListener serviceListener;

    public BluetoothHeadset30Controller (Context context, HeadsetStateListener listener) {
        super(context, listener);
    }

    @Override
    protected final void createHeadset() {
        Context context = mContext;
        if (serviceListener == null) {
            // The listener is built once and reused; each call replaces headset with a new wrapper
            // bound to it.
            serviceListener = new BluetoothHeadset_3_0.ServiceListener() {

                @Override
                public void onServiceConnected (boolean isConnected) {
                    logDebug("onServiceConnected(), BluetoothHeadset_3_0 service connected");

                    logDebug("onServiceConnected(), mHeadset = " + headset + ", mListener = " + mListener);
                    // Success needs both a headset object and a true flag from the wrapper.
                    // Otherwise only onServiceConnected(false) is sent and the flags stay as they
                    // were.
                    if (headset != null && isConnected) {
                        mServiceConnected = true;
                        mHeadsetConnected = headset.getState() == BluetoothHeadset_3_0.STATE_CONNECTED;
                        if (mListener != null) {
                            mListener.onServiceConnected(true);
                            // getHeadsetState queries the headset again here, so the reported
                            // value and the flag come from that second read.
                            mListener.onConnectionStateChanged(getHeadsetState());
                        }

                    } else if (mListener != null) {
                        mListener.onServiceConnected(false);
                    }
                }

                @Override
                public void onServiceDisconnected () {
                    logDebug("BluetoothHeadset_3_0 service disconnected");

                    if (mListener != null) {
                        mListener.onServiceDisconnected();
                    }
                    mServiceConnected = false;
                }
            };
        }
        headset = new BluetoothHeadset_3_0(context, serviceListener);
    }

    @Override
    public final int getHeadsetState () {
        mHeadsetConnected = (headset.getState() == BluetoothHeadset_3_0.STATE_CONNECTED);
        return mHeadsetConnected ? 1 : 0;
    }

    @Override
    public final int getAudioState () {
        return mAudioConnected ? 1 : 0;
    }

    @Override
    public final int getPlaybackStream () {
        int streamType = Audio.VOICE_CALL_STREAM;
        try {
            Field streamTypeField = ReflectionFactory.getField("android.media.AudioManager",
                    "STREAM_BLUETOOTH_SCO");
            streamType = streamTypeField.getInt(null);
        } catch (Exception e) {
            Log.d("DMT-Bluetooth", "getPlaybackStream, problem finding field STREAM_BLUETOOTH_SCO in class AudioManager");
        }
        Log.d("DMT-Bluetooth", "getPlaybackStream returns = " + streamType);
        return streamType;
    }

    @Override
    public final int getRecordingSource () {
        // Use defaultSource with bluetooth headset.
        return Audio.DEFAULT_AUDIO_SOURCE;
    }

    @Override
    public final boolean startBluetoothSco () {
        boolean result = headset.startVoiceRecognition();
        Log.d("DMT-Bluetooth", "mHeadset.startVoiceRecognition() returned " + result);
        return result;
    }

    @Override
    public final void stopBluetoothSco () {
        boolean result = headset.stopVoiceRecognition();
        Log.d("DMT-Bluetooth", "mHeadset.stopVoiceRecognition() returned " + result);
    }

    @Override
    public final void close () {
        Log.d("DMT-Bluetooth", "close()");
        if (mStateReceiverRegistered) {
            mStateReceiverRegistered = false;
            mContext.unregisterReceiver(stateReceiver);
        }

        if (headset != null) {
            try {
                headset.close();
            } catch (Throwable t) {
                // Ignore failures while closing the headset.
            }
            headset = null;
        }
    }

    @Override
    public final String[] getBondedDevices () {
        String[] devices = null;
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (bondedDevices != null) {
            devices = new String[bondedDevices.size()];
            int i = 0;
            // Loop and fill our strings with the frendly names.
            for (BluetoothDevice device : bondedDevices) {
                String name = device.getName();
                devices[i++] = (name != null ? name : device.getAddress());
            }
        }
        return devices;
    }

    @Override
    protected final BroadcastReceiver getStateReceiver () {
        if (stateReceiver == null) {

            stateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive (Context context, Intent intent) {

                    String action = intent.getAction();
                    if (action.equals(BluetoothHeadset_3_0.ACTION_STATE_CHANGED)) {
                        int state = intent.getIntExtra(BluetoothHeadset_3_0.EXTRA_STATE, -1);

                        logDebug("Bluetooth state changed: " + state);

                        // Verify that the state actually changed
                        boolean connected = (state == BluetoothHeadset_3_0.STATE_CONNECTED);

                        if (mHeadsetConnected != connected) {
                            mHeadsetConnected = connected;
                            if (mListener != null) {
                                // getHeadsetState re-reads the wrapper and may overwrite the flag
                                // just set from the broadcast before the listener hears it.
                                mListener.onConnectionStateChanged(getHeadsetState());
                            }
                        }
                    } else if (action.equals(BluetoothHeadset_3_0.ACTION_AUDIO_STATE_CHANGED)) {
                        int state = intent.getIntExtra(BluetoothHeadset_3_0.EXTRA_STATE, -1);

                        logDebug("Bluetooth audio state changed: " + state);

                        // Only handle the disconnected, connected and connecting states.
                        if (state == BluetoothHeadset_3_0.AUDIO_STATE_DISCONNECTED
                                || state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTED
                                || state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTING) {

                            // Verify that the state actually changed
                            boolean connected = (state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTED);
                            // CONNECTING counts as not connected. Going from CONNECTED to
                            // CONNECTING clears the flag and fires an event, while going from
                            // DISCONNECTED to CONNECTING fires nothing.
                            if (mAudioConnected != connected) {
                                mAudioConnected = connected;
                                if (mListener != null) {
                                    mListener.onAudioStateChanged(getAudioState());
                                }
                            }
                        }
                    }
                }
            };
        }
        return stateReceiver;
    }

    @Override
    protected final IntentFilter createFilter () {
        // Lists exactly the two actions the receiver distinguishes; any other action reaching
        // onReceive falls through both branches.
        IntentFilter filter = new IntentFilter(BluetoothHeadset_3_0.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset_3_0.ACTION_AUDIO_STATE_CHANGED);
        return filter;
    }

    /**
     * Standalone form of the service callbacks, bound to a controller through owner instead of
     * capturing it. It applies the same rules as the anonymous listener in createHeadset.
     */
    static final class HeadsetServiceListener implements BluetoothHeadset_3_0.ServiceListener {
      final BluetoothHeadset30Controller owner;

      HeadsetServiceListener(BluetoothHeadset30Controller controller) {
        owner = controller;
      }

      @Override
      public final void onServiceConnected(boolean connected) {
        boolean defaultState = false;
        Bluetooth.logDebug("onServiceConnected(), BluetoothHeadset_3_0 service connected");
        Bluetooth.logDebug("onServiceConnected(), mHeadset = " + owner.headset + ", mListener = " + owner.mListener);

        if (owner.headset != null && connected) {
          owner.mServiceConnected = true;
          // The conditional reduces to the comparison itself, since defaultState is always false.
          owner.mHeadsetConnected = owner.headset.getState() == BluetoothHeadset_3_0.STATE_CONNECTED ? true : defaultState;
          if (owner.mListener != null) {
            owner.mListener.onServiceConnected(true);
            owner.mListener.onConnectionStateChanged(owner.getHeadsetState());
          }
        } else {
          if (owner.mListener != null) {
            owner.mListener.onServiceConnected(false);
          }
        }
      }

      @Override
      public final void onServiceDisconnected() {
        Bluetooth.logDebug("BluetoothHeadset_3_0 service disconnected");
        if (owner.mListener != null) {
          owner.mListener.onServiceDisconnected();
        }

        owner.mServiceConnected = false;
      }
    }

    /**
     * Standalone form of the state receiver, with the same handling as the anonymous one in
     * getStateReceiver, reaching the flags through owner.
     */
    static final class HeadsetStateReceiver extends BroadcastReceiver {
      final BluetoothHeadset30Controller owner;

      HeadsetStateReceiver(BluetoothHeadset30Controller controller) {
        super();
        owner = controller;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
        boolean connected = true;
        String action = intent.getAction();
        if (action.equals(BluetoothHeadset_3_0.ACTION_STATE_CHANGED)) {
          int state = intent.getIntExtra(BluetoothHeadset_3_0.EXTRA_STATE, -1);
          Bluetooth.logDebug("Bluetooth state changed: " + state);

          connected = state == BluetoothHeadset_3_0.STATE_CONNECTED;
          if (owner.mHeadsetConnected != connected) {
            owner.mHeadsetConnected = connected;
            if (owner.mListener != null) {
              owner.mListener.onConnectionStateChanged(owner.getHeadsetState());
            }
          }
        } else if (action.equals(BluetoothHeadset_3_0.ACTION_AUDIO_STATE_CHANGED)) {
          int state = intent.getIntExtra(BluetoothHeadset_3_0.EXTRA_STATE, -1);
          Bluetooth.logDebug("Bluetooth audio state changed: " + state);

          if (state == BluetoothHeadset_3_0.AUDIO_STATE_DISCONNECTED
              || state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTED
              || state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTING) {
            // As in the anonymous receiver, CONNECTING maps to false, so it is reported only when
            // it ends a CONNECTED state.
            connected = state == BluetoothHeadset_3_0.AUDIO_STATE_CONNECTED;

            if (owner.mAudioConnected != connected) {
              owner.mAudioConnected = connected;

              if (owner.mListener != null) {
                owner.mListener.onAudioStateChanged(owner.getAudioState());
              }
            }
          }
        }
      }
    }
}
