package bluetooth.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.uis.AOVActivity;
import com.motorola.audiomonitor.uis.HeadsetStubActivity;
import com.motorola.audiomonitor.uis.VoiceTips;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Headset triggers: with the monitor listening, the Bluetooth headset's voice key (the
 * platform's VOICE_COMMAND, taken by HeadsetStubActivity) brings the headset's audio (SCO) up and
 * opens a voice-command session, in which the command said reaches its handler, and which ends
 * when the headset's audio goes down; the wired
 * headset's button (MEDIA_BUTTON) opens a session and a second press closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTriggerTest {

    private Phone phone;
    private Object session;
    private BluetoothHeadset headset;
    private BluetoothDevice device;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        // A Bluetooth headset is connected.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        session = ReflectionHelpers.getField(
                phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening(), "recognizer");
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private Intent nextActivity(Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        phone.waitUntil(screen.getSimpleName(),
                () -> (started[0] = shadowOf(phone.app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private String state() {
        return String.valueOf((Object) ReflectionHelpers.getField(session, "state"));
    }

    /** A session opens: the speak-now screen comes up and the monitor listens for a command. */
    private void sessionOpened() {
        Robolectric.buildActivity(AOVActivity.class, nextActivity(AOVActivity.class)).setup();
        phone.waitUntil("listening for a command", () -> "SPEECH_DETECT".equals(state()));
    }

    private void listeningAgain() {
        phone.waitUntil("listening again", () -> "PHRASE_DETECT".equals(state()));
    }

    @Test
    public void theBluetoothVoiceKeyAndTheWiredButtonOpenASessionAndCloseIt() {
        // The voice key: the platform's voice command goes to the monitor's stub while it listens.
        Intent voiceKey = new Intent(Intent.ACTION_VOICE_COMMAND);
        ResolveInfo stub = phone.app.getPackageManager().resolveActivity(voiceKey, 0);
        assertEquals(HeadsetStubActivity.class.getName(), stub.activityInfo.name);
        Robolectric.buildActivity(HeadsetStubActivity.class, voiceKey).setup();
        sessionOpened();
        assertTrue(headset.isAudioConnected(device));
        // The headset's audio goes down (as the Bluetooth stack reports it), and the session with it.
        phone.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        listeningAgain();
        assertFalse(headset.isAudioConnected(device));    // the monitor ended voice recognition

        // In the next session the command said into the headset reaches its handler.
        Robolectric.buildActivity(HeadsetStubActivity.class, voiceKey).setup();
        sessionOpened();
        phone.say("what can I say");
        nextActivity(VoiceTips.class);
        listeningAgain();

        // The wired headset's button opens a session, and a second press closes it.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(phone.app.getPackageName());
        phone.app.sendBroadcast(button);
        sessionOpened();
        phone.app.sendBroadcast(button);
        listeningAgain();
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        // A real press comes as its key going down and then up: one session, which stays open.
        phone.app.sendBroadcast(new Intent(button).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        phone.app.sendBroadcast(new Intent(button).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        sessionOpened();
        phone.idle(1000);
        assertEquals("SPEECH_DETECT", state());
        phone.app.sendBroadcast(button);
        listeningAgain();
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }
}
