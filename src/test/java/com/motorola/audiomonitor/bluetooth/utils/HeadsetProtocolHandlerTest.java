/*
 * Tests HeadsetProtocolHandler against packets built with PacketBuilder. One test feeds AoV on and
 * off packets with no link and records the callback events. The other test connects an AovProfile
 * over a shadow RFCOMM socket and checks, step by step, the bytes the handler writes back for each
 * headset request. The handler's packet size fields and AppConfig.headsetAovEnabled are static, so
 * tearDown puts them back to 256, 249 and false.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import bluetooth.headset.AovProfile;

import com.motorola.audiomonitor.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The headset's packets and the answers the protocol handler sends back over the RFCOMM link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeadsetProtocolHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private final HeadsetCallback callback = new HeadsetCallback() {
        @Override
        public void onAoVEnabled() {
            events.add("enabled");
        }

        @Override
        public void onAoVDisabled() {
            events.add("disabled");
        }
    };

    @After
    public void tearDown() {
        HeadsetProtocolHandler.maxPacketSize = 256;
        // payloadSize is the packet size less 7, as the 64 to 57 step below also shows.
        HeadsetProtocolHandler.payloadSize = 256 - 7;
        AppConfig.headsetAovEnabled = false;
    }

    @Test
    public void aovToggleFromTheHeadsetReachesTheCallback() {
        // With a null profile there is no link, so only the callback events are checked.
        HeadsetProtocolHandler handler = new HeadsetProtocolHandler(context, callback, null);
        // Opcode 27, action 17: payload 3 gives "enabled" and payload 7 gives "disabled", in that
        // order.
        handler.handleResponse(packet(27, 17, 3));
        handler.handleResponse(packet(27, 17, 7));
        // A hand-made five-byte frame, not built by PacketBuilder, adds no event, so the list
        // holds just two.
        handler.handleResponse(new byte[] {0x7F, (byte) 0xFF, 0, 2, 27});
        assertEquals("[enabled, disabled]", events.toString());
    }

    @Test
    public void requestsAreAnsweredOverTheLink() throws IOException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AovProfile profile = AovProfile.getInstance(context, BluetoothConstants.SPP_UUID);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothConstants.SPP_UUID);
        profile.listen(null);
        // Marks the socket as connected directly, without a remote device; the profile then
        // reports state 3.
        profile.connected(socket, device, "Insecure");
        assertEquals(3, profile.getState());
        // Bytes the handler writes to the socket can be read back from this sink.
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        HeadsetProtocolHandler handler = new HeadsetProtocolHandler(context, callback, profile);

        // window size: the headset's maximum packet size, acknowledged
        handler.handleResponse(packet(3, 0, 64));
        // The window size of 64 becomes the packet size, and the payload becomes 64 - 7 = 57.
        assertEquals(64, HeadsetProtocolHandler.maxPacketSize);
        assertEquals(57, HeadsetProtocolHandler.payloadSize);
        // Each step drains everything written since the last one, so each assertion sees only that
        // step's reply.
        assertArrayEquals(PacketBuilder.buildPacket((byte) 10, (byte) 17), read(sent));

        // status: the trigger window size asked for is the packet size, in two bytes
        handler.handleResponse(packet(11, 25, 0, 0));
        // The packet size 64 goes out as two bytes: high byte 0, then low byte 64.
        assertArrayEquals(PacketBuilder.buildPacket((byte) 13, (byte) 2, (byte) 0, (byte) 64), read(sent));

        // ready to arm: armed, and AoV switched on
        handler.handleResponse(packet(29, 17, 3));
        // Two packets written back to back, compared as one run of bytes.
        assertArrayEquals(concat(PacketBuilder.buildPacket((byte) 30, (byte) 17),
                PacketBuilder.buildPacket((byte) 29, (byte) 4, (byte) 3)), read(sent));

        // AoV on in the headset: the phone's own trigger gives way to it
        handler.handleResponse(packet(30, 4, 3));
        assertTrue(AppConfig.headsetAovEnabled);
        assertArrayEquals(PacketBuilder.buildPacket((byte) 10, (byte) 16), read(sent));
        profile.stop();
    }

    private static byte[] packet(int opcode, int action, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            // Each int is cut to its low byte, so values above 255 wrap.
            bytes[i] = (byte) payload[i];
        }
        return PacketBuilder.buildPacket((byte) opcode, (byte) action, bytes);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // available() counts what the sink holds now, so the loop drains it without blocking.
        while (in.available() > 0) {
            out.write(in.read());
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
