/*
 * Runs launch, zap and voicemail commands through the simulated phone, with one camera activity
 * registered for the still-image action and nothing for video. The recogniser session is read by
 * reflection from the monitor's "recognizer" field, and its state is polled as text. command()
 * waits for the speak-now screen and the SPEECH_DETECT state before creating that screen.
 * listeningAgain() waits for PHRASE_DETECT, which must be reached before the next command is
 * spoken.
 */
package app.voice.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.uis.AOVActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * A launch command starts the app its intent resolves to, a zap command sends its
 * broadcast, and "check voicemail" calls the voicemail box; a launch command whose app is not
 * installed starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchCommandsTest {

    private Phone phone;
    /**
     * Held as a plain Object because it is only read through reflection.
     */
    private Object session;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        // A camera app is installed; no video recorder is.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(camera);
        // Without this filter the package manager would not resolve the still-image action to the
        // camera activity, even though the activity is registered.
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(camera,
                new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        MonitorService monitor = phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot()
                .listening();
        // Must run after listening(), once the monitor that boot returned is up.
        session = ReflectionHelpers.getField(monitor, "recognizer");
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void launchZapAndVoicemailCommandsReachTheirIntents() {
        command("take a picture");
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, phone.nextActivity("camera").getAction());
        listeningAgain();

        command("zap a photo");
        phone.waitUntil("zap sent", () -> shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.motorola.audiomonitor.action.ZAP_PHOTO".equals(i.getAction())));
        listeningAgain();

        command("check voicemail");
        Intent call = phone.nextActivity("voicemail called");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The voicemail URI has an empty scheme-specific part and no fragment.
        assertEquals(Uri.fromParts("voicemail", "", null), call.getData());
        listeningAgain();
    }

    @Test
    public void aCommandForAnAppNotInstalledStartsNothing() {
        command("record a video");
        listeningAgain();
        Intent started;
        // Every started activity is drained; none may be the video action.
        while ((started = shadowOf(phone.app).getNextStartedActivity()) != null) {
            assertNotEquals(MediaStore.INTENT_ACTION_VIDEO_CAMERA, started.getAction());
        }
    }

    /** The command said in a session, its speak-now screen up. */
    private void command(String words) {
        phone.say("hello phone", words);
        Intent speakNow = phone.nextActivity("speak-now screen");
        assertEquals(AOVActivity.class.getName(), speakNow.getComponent().getClassName());
        // The speak-now activity is only created once the session has reached SPEECH_DETECT.
        phone.waitUntil("listening for a command", () -> state().equals("SPEECH_DETECT"));
        Robolectric.buildActivity(AOVActivity.class, speakNow).setup();
    }

    private void listeningAgain() {
        phone.waitUntil("listening again", () -> state().equals("PHRASE_DETECT"));
    }

    /** The session's state (RecogController.state). */
    private String state() {
        // String.valueOf turns a null field into "null" instead of throwing, so the equals checks
        // in the waits never fail on null; an enum value gives its name.
        return String.valueOf(ReflectionHelpers.<Object>getField(session, "state"));
    }
}
