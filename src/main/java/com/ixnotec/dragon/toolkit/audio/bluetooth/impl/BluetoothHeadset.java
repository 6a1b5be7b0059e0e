/*
 * Puts the platform headset profile proxy behind the smaller API the controllers call. The
 * constructor asks the default adapter for the proxy, which arrives later in a callback that
 * stores it and tells the listener. Every query goes through the first connected device. Until the
 * proxy arrives, or when there is no adapter, getState reports disconnected and both
 * voice-recognition calls return false. close may run before the proxy arrives; the closed flag
 * then makes the late callback release it.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;

/**
 * The headset API the controllers for platforms before 3.0 were written against (hidden there),
 * over the platform's headset profile proxy: the service is connected once the proxy is, and the
 * state and voice recognition are those of the first connected headset.
 */
final class BluetoothHeadset {
    static final String ACTION_STATE_CHANGED = android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
    static final String ACTION_AUDIO_STATE_CHANGED = android.bluetooth.BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED;
    static final String EXTRA_STATE = BluetoothProfile.EXTRA_STATE;
    /**
     * The audio state extra uses the same key as the connection extra; only the broadcast action
     * tells the two apart.
     */
    static final String EXTRA_AUDIO_STATE = BluetoothProfile.EXTRA_STATE;
    static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;
    static final int AUDIO_STATE_DISCONNECTED = android.bluetooth.BluetoothHeadset.STATE_AUDIO_DISCONNECTED;
    static final int AUDIO_STATE_CONNECTED = android.bluetooth.BluetoothHeadset.STATE_AUDIO_CONNECTED;

    interface ServiceListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final BluetoothAdapter adapter;
    private android.bluetooth.BluetoothHeadset proxy;
    private boolean closed;

    BluetoothHeadset(Context context, final ServiceListener listener) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter no proxy is requested, so the listener is never told that the service
        // connected.
        if (adapter != null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile headset) {
                    // A proxy that arrives after close is released at once, but the listener is
                    // still told that the service connected.
                    if (closed) {
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                    } else {
                        proxy = (android.bluetooth.BluetoothHeadset) headset;
                    }
                    listener.onServiceConnected();
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    proxy = null;
                    listener.onServiceDisconnected();
                }
            }, BluetoothProfile.HEADSET);
        }
    }

    int getState() {
        return connectedDevice() != null ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    boolean startVoiceRecognition() {
        BluetoothDevice device = connectedDevice();
        // The short-circuit keeps proxy from being used when there is no device; connectedDevice
        // returns null whenever proxy is null.
        return device != null && proxy.startVoiceRecognition(device);
    }

    boolean stopVoiceRecognition() {
        BluetoothDevice device = connectedDevice();
        return device != null && proxy.stopVoiceRecognition(device);
    }

    void close() {
        closed = true;
        if (proxy != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
            proxy = null;
        }
    }

    private BluetoothDevice connectedDevice() {
        if (proxy == null) {
            return null;
        }
        List<BluetoothDevice> devices = proxy.getConnectedDevices();
        // When several headsets are connected, only the first in the proxy's list is used.
        return devices.isEmpty() ? null : devices.get(0);
    }
}
