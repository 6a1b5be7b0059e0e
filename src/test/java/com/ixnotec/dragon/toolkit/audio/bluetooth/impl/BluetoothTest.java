/*
 * Checks the Bluetooth wrapper against a Robolectric headset profile with one connected device,
 * recording each listener callback as a string in arrival order. Callbacks are delivered on the
 * main looper, so the test idles it before every assertion. The listener first hears that the
 * service is connected and then the connection state; after that it hears only changes in audio
 * state, and after close it hears only that the service was lost.
 */
package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Headset audio routing on this platform: the headset profile's service, connection and SCO audio states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothTest {
    /**
     * Callbacks are recorded in arrival order, so the assertions check both which callbacks
     * happened and their sequence.
     */
    private final List<String> events = new ArrayList<String>();

    private final Bluetooth.HeadsetStateListener listener = new Bluetooth.HeadsetStateListener() {
        public void onConnectionStateChanged(int newState) {
            events.add("connection " + newState);
        }

        public void onAudioStateChanged(int newState) {
            events.add("audio " + newState);
        }

        public void onServiceDisconnected() {
            events.add("service lost");
        }

        public void onServiceConnected(boolean connected) {
            events.add("service " + connected);
        }
    };

    @Test
    public void connectedHeadsetIsReportedAndOnlyRealAudioStateChangesReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothHeadset headsetProfile = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headsetProfile).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile);

        // Setting the profile proxy before createInstance lets the wrapper find the already
        // connected device during its setup.
        Bluetooth bluetooth = Bluetooth.createInstance(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The wrapper reports the platform connection as state 1, the same value the listener
        // later receives for audio that is connected.
        assertEquals(Arrays.asList("service true", "connection 1"), events);
        // While a headset is connected, the wrapper reports stream 6 for playback.
        assertEquals(6, bluetooth.getPlaybackStream());

        Intent audioOn = new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED);
        // The same audio-connected broadcast is sent twice, yet only one "audio 1" appears, so a
        // repeated state is dropped.
        app.sendBroadcast(audioOn);
        app.sendBroadcast(audioOn);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTING));
        shadowOf(Looper.getMainLooper()).idle();
        // The connecting broadcast reaches the listener as "audio 0", so only the values 1 and 0
        // are passed on.
        assertEquals(Arrays.asList("service true", "connection 1", "audio 1", "audio 0"), events);

        // After close, the audio broadcast below produces no event; the only new entry is "service
        // lost".
        bluetooth.close();
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("service true", "connection 1", "audio 1", "audio 0", "service lost"), events);
    }
}
