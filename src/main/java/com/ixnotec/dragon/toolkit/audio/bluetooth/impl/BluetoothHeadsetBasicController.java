/*
 * Controls a Bluetooth headset through the basic BluetoothHeadset API. It uses voice recognition
 * on the headset to start and stop SCO, unless AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH
 * routes playback to the music stream. State comes only from the cached flags, which
 * BasicServiceListener seeds on binding and BasicStateReceiver updates from broadcasts; both write
 * the package-visible fields directly.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Set;

final class BluetoothHeadsetBasicController extends Bluetooth {
    BluetoothHeadset headset;

    private BroadcastReceiver stateReceiver;
    private BluetoothHeadset.ServiceListener serviceListener;

    public BluetoothHeadsetBasicController(Context context, Bluetooth.HeadsetStateListener listener) {
        super(context, listener);
    }

    /**
     * Reports the cached flag as 1 or 0 without querying the headset.
     */
    public final int getHeadsetState() {
        return mHeadsetConnected ? 1 : 0;
    }

    public final int getAudioState() {
        return mAudioConnected ? 1 : 0;
    }

    /**
     * Picks the music stream under the music-stream setting and the Bluetooth stream otherwise.
     */
    public final int getPlaybackStream() {
        int streamType;
        if (AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH) {
            streamType = Audio.MUSIC_STREAM;
        } else {
            streamType = Audio.BLUETOOTH_STREAM;
        }
        return streamType;
    }

    public final int getRecordingSource() {
        // Use defaultSource with bluetooth headset.
        return Audio.DEFAULT_AUDIO_SOURCE;
    }

    /**
     * Always returns true, whether recognition was started or the setting skipped it; success
     * shows only later, through the audio broadcast.
     */
    public final boolean startBluetoothSco() {
        // Don't do this when using the music stream.
        if (!AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH) {
            headset.startVoiceRecognition();
        }
        return true;
    }

    /**
     * Unlike start, this checks for a null headset, so calling it after close does nothing.
     */
    public final void stopBluetoothSco() {

        if (!AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH) {
            if (headset != null) {
                headset.stopVoiceRecognition();
            }
        }
    }

    /**
     * The cleared flag means the receiver is unregistered only once. Headset close failures are
     * swallowed and the field is nulled, so repeat calls skip that step.
     */
    public final void close() {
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

    public final String[] getBondedDevices() {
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

    /**
     * Cached so close unregisters the same receiver instance that was handed out.
     */
    protected final BroadcastReceiver getStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new BasicStateReceiver(this);
        }
        return stateReceiver;
    }

    protected final IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        return filter;
    }

    protected final void createHeadset() {
        Context context = mContext;
        if (serviceListener == null) {
            serviceListener = new BasicServiceListener(this);
        }
        headset = new BluetoothHeadset(context, serviceListener);
    }
}
