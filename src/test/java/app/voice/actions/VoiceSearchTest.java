package app.voice.actions;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.motorola.audiomonitor.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import stubs.Voice;

/**
 * Voice search: what the command grammar does not know is handed to the search app as the
 * recorded audio, which the search app reads from the app's audio provider.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    private static final String said = "how tall is the eiffel tower";
    private Phone phone;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void anythingElseIsSearchedWithTheRecordedAudio() throws IOException {
        phone.say("hello phone", said);
        Intent[] search = new Intent[1];
        phone.waitUntil("voice search started", () -> (search[0] = shadowOf(phone.app).getNextStartedActivity()) != null
                && "com.google.android.googlequicksearchbox.VOICE_SEARCH_RECORDED_AUDIO".equals(search[0].getAction()));
        Uri audio = search[0].getData();
        assertTrue(audio.toString(), audio.toString().startsWith("content://com.motorola.audiomonitor.raw_audio/command_audio/"));

        // The search app reads 8 kHz 16-bit audio: the command as recorded (the microphone
        // stand-in's silence) and a second of low noise after it.
        byte[] pcm = read(audio);
        assertTrue("ms " + pcm.length / 16, pcm.length / 16 >= Voice.speechMs(said) + 1000);
        boolean noise = false;
        for (int i = pcm.length - 16000; i < pcm.length; i++) {
            noise |= pcm[i] != 0;
        }
        assertTrue(noise);
        phone.listening();

        // Nothing else is served.
        try {
            read(Uri.parse("content://com.motorola.audiomonitor.raw_audio/other/1"));
            fail("served");
        } catch (FileNotFoundException expected) {
            // only command audio
        }
    }

    private byte[] read(Uri uri) throws IOException {
        // Robolectric's pipe is a file, whose end a reader may reach before the writer is done:
        // the provider's writer task runs to its end first.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (InputStream in = phone.app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
