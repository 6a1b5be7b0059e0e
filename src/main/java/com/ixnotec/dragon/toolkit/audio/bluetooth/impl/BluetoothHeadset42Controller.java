/*
 * Controls a Bluetooth headset through the BluetoothHeadset_4_2 wrapper, with SCO start and stop
 * mapped to the headset's voice-recognition calls. Service and broadcast handling live in
 * Headset42ServiceListener and Headset42StateReceiver, which write this controller's
 * package-visible flags and headset field; both are built once and reused. createHeadset must run
 * before the state and SCO methods, which dereference headset.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Set;

final class BluetoothHeadset42Controller extends Bluetooth {
    BluetoothHeadset_4_2 headset;

    private BroadcastReceiver stateReceiver;
    private BluetoothHeadset_4_2.ServiceListener serviceListener;

    public BluetoothHeadset42Controller(Context context, Bluetooth.HeadsetStateListener listener) {
        super(context, listener);
    }

    @Override
    protected final void createHeadset() {
        Context context = mContext;
        if (serviceListener == null) {
            serviceListener = new Headset42ServiceListener(this);
        }

        // Each call replaces headset with a new wrapper, while the cached listener stays the same.
        headset = new BluetoothHeadset_4_2(context, serviceListener);
    }

    /**
     * Re-reads the wrapper and stores the result in the flag, so callers see the live state rather
     * than the last broadcast.
     */
    public final int getHeadsetState() {
        mHeadsetConnected = headset.getState() == BluetoothHeadset_4_2.STATE_CONNECTED;
        return mHeadsetConnected ? 1 : 0;
    }

    public final int getAudioState() {
        return mAudioConnected ? 1 : 0;
    }

    /**
     * Uses AudioManager.STREAM_BLUETOOTH_SCO via reflection when the field can be read; any
     * exception falls back to the voice-call stream.
     */
    public final int getPlaybackStream() {
        int streamType = Audio.VOICE_CALL_STREAM;
        try {
            Field streamTypeField = ReflectionFactory.getField("android.media.AudioManager", "STREAM_BLUETOOTH_SCO");
            streamType = streamTypeField.getInt(null);
        } catch (Exception e) {
            Log.d("DMT-Bluetooth", "getPlaybackStream, problem finding field STREAM_BLUETOOTH_SCO in class AudioManager");
        }
        Log.d("DMT-Bluetooth", "getPlaybackStream returns = " + streamType);
        return streamType;
    }

    public final int getRecordingSource() {
        // Use defaultSource with bluetooth headset.
        return Audio.DEFAULT_AUDIO_SOURCE;
    }

    /**
     * Passes the wrapper's result through; the audio flag changes only later, when the receiver
     * sees an audio broadcast.
     */
    public final boolean startBluetoothSco() {
        boolean result = headset.startVoiceRecognition();
        Log.d("DMT-Bluetooth", "mHeadset.startVoiceRecognition() returned " + result);
        return result;
    }

    public final void stopBluetoothSco() {
        boolean result = headset.stopVoiceRecognition();
        Log.d("DMT-Bluetooth", "mHeadset.stopVoiceRecognition() returned " + result);
    }

    /**
     * Clears the registered flag before unregistering, ignores headset close failures and nulls
     * the field, so a second close does neither step again.
     */
    public final void close() {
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

    /**
     * Null when no bonded set is returned; otherwise the name of each device, or its address when
     * the name is null.
     */
    public final String[] getBondedDevices() {
        String[] devices = null;
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (bondedDevices != null) {
            devices = new String[bondedDevices.size()];
            int i = 0;
            // Loop and fill our strings with the frendly names.
            for (BluetoothDevice device : bondedDevices) {
                String name = device.getName();
                devices[i++] = name != null ? name : device.getAddress();
            }
        }
        return devices;
    }

    protected final BroadcastReceiver getStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new Headset42StateReceiver(this);
        }
        return stateReceiver;
    }

    protected final IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset_4_2.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset_4_2.ACTION_AUDIO_STATE_CHANGED);
        return filter;
    }
}
