/*
 * Drives a Bluetooth headset through the platform AudioManager's SCO calls, tracking headset and
 * SCO audio connection as two boolean flags inherited from Bluetooth. createHeadset builds the
 * headset with a service listener that seeds the flags once bound. After that, the lazily built
 * broadcast receiver, matched to createFilter's two actions, keeps the flags current and notifies
 * the listener only on a real change. When AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH is set,
 * playback goes to the music stream and SCO start and stop do nothing. close unregisters the
 * receiver and releases the headset.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import java.util.Set;

final class BluetoothHeadset22Controller extends Bluetooth {
    BluetoothHeadset headset;
    private AudioManager audioManager;
    private BroadcastReceiver stateReceiver;
    private BluetoothHeadset.ServiceListener serviceListener;

    public BluetoothHeadset22Controller(Context context, Bluetooth.HeadsetStateListener listener) {
        super(context, listener);
        // "audio" is the value of Context.AUDIO_SERVICE, so this yields the AudioManager used for
        // SCO start and stop.
        audioManager = (AudioManager) mContext.getSystemService("audio");
        Log.d("DMT-Bluetooth", "Bluetooth 2.2 created");
    }

    /**
     * Maps the cached flag to 1 or 0 without querying the headset, so it reflects the last
     * broadcast or service callback.
     */
    public final int getHeadsetState() {
        return mHeadsetConnected ? 1 : 0;
    }

    public final int getAudioState() {
        return mAudioConnected ? 1 : 0;
    }

    /**
     * Defaults to the voice-call stream and switches to the music stream only under the
     * music-stream setting, logging which one was chosen.
     */
    public final int getPlaybackStream() {
        int streamType = Audio.VOICE_CALL_STREAM;
        if (AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH) {
            streamType = Audio.MUSIC_STREAM;
            Log.d("DMT-Bluetooth", "Bluetooth 2.2 playback stream = MUSIC_STREAM");
        } else {
            Log.d("DMT-Bluetooth", "Bluetooth 2.2 playback stream = VOICE_CALL_STREAM");
        }
        return streamType;
    }

    public final int getRecordingSource() {
        // Use defaultSource with bluetooth headset.
        return Audio.DEFAULT_AUDIO_SOURCE;
    }

    /**
     * Always reports success: the AudioManager call returns nothing to check, and under the
     * music-stream setting nothing is started at all. SCO state arrives later through the
     * receiver.
     */
    public final boolean startBluetoothSco() {
        // Don't do this when using the music stream.
        if (!AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH) {
            audioManager.startBluetoothSco();
        }
        return true;
    }

    public final void stopBluetoothSco() {

        if (!AndroidVersion.USE_MUSIC_STREAM_FOR_BLUETOOTH) {
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * The registered flag is cleared before unregistering, so a second close does not unregister
     * again. Headset close failures are swallowed and the field is nulled either way, so a later
     * close skips that step.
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

    /**
     * Returns null when the adapter gives no bonded set, otherwise one entry per device, using the
     * address when the name is null. The order follows the set's iteration order.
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
                devices[i++] = (name != null ? name : device.getAddress());
            }
        }
        return devices;
    }

    protected final BroadcastReceiver getStateReceiver() {
        // Built once and cached, so close unregisters the same instance that was handed out for
        // registration.
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(BluetoothHeadset.ACTION_STATE_CHANGED)) {
                        int val = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                        Bluetooth.logDebug("Bluetooth state changed: " + val);
                        boolean connected = (val == BluetoothHeadset.STATE_CONNECTED);
                        if (mHeadsetConnected != connected) {
                            mHeadsetConnected = connected;
                            if (mListener != null) {
                                mListener.onConnectionStateChanged(getHeadsetState());

                            }
                        }
                    } else if (action.equals("android.media.SCO_AUDIO_STATE_CHANGED")) {
                        int val = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                        Log.d("DMT-Bluetooth", "Bluetooth audio state changed: " + val);
                        if (val == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                                || val == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                            boolean connected = (val == AudioManager.SCO_AUDIO_STATE_CONNECTED);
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

    protected final IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_STATE_CHANGED);
        filter.addAction("android.media.SCO_AUDIO_STATE_CHANGED");
        return filter;
    }

    @Override
    protected final void createHeadset() {
        Context context = mContext;
        if (serviceListener == null) {
            serviceListener = new BluetoothHeadset.ServiceListener() {

                @Override
                public void onServiceConnected() {
                    Bluetooth.logDebug("BluetoothHeadset service connected");

                    // If the headset field is still null when the service binds, the listener is
                    // told the connection failed and no flags change.
                    if (headset == null) {
                        if (mListener != null) {
                            mListener.onServiceConnected(false);
                        }
                    } else {
                        mServiceConnected = true;
                        mHeadsetConnected = (headset.getState() == BluetoothHeadset.STATE_CONNECTED);
                        if (mListener != null) {
                            mListener.onServiceConnected(true);
                            mListener.onConnectionStateChanged(getHeadsetState());
                        }
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    Bluetooth.logDebug("BluetoothHeadset service disconnected");
                    if (mListener != null) {
                        mListener.onServiceDisconnected();
                    }
                    mServiceConnected = false;
                }
            };
        }
        headset = new BluetoothHeadset(context, serviceListener);
    }
}
