/*
 * Checks the two prerecorded tone tables and the TonePlayer that reads them. One test walks each
 * table four entries at a time and checks each clip's byte length against its channel count and
 * sample rate. The other test initialises TonePlayer first without and then with the vendor TTS
 * package installed, and plays each tone key the app uses; each play must return a positive value.
 */
package com.motorola.audiomonitor.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.motorola.audiomonitor.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tone tables hold groups of four (key string, raw PCM16 clip, channels, sample rate) that
 * TonePlayer loads, and every tone the code plays is among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TonePlayerTableTest {

    /**
     * The tone keys the app plays; each must resolve in whichever table TonePlayer picks.
     */
    private static final int[] PLAYED = {R.string.tone_prompt, R.string.bluetooth_triggered,
            R.string.tone_no_input, R.string.tone_processing, R.string.tone_error,
            R.string.voice_pin_entry, R.string.voice_pin_retry, R.string.voice_pin_max_failed,
            R.string.call_action_handler_call_confirmation};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clipsAreShortWholeSamples() throws Exception {
        Resources res = app.getResources();
        for (int table : new int[] {R.array.prerecorded_audio, R.array.prerecorded_audio_nuance}) {
            TypedArray a = res.obtainTypedArray(table);
            // A length that is not a multiple of four would leave a partial group at the end.
            assertEquals(0, a.length() % 4);
            for (int i = 0; i < a.length(); i += 4) {
                assertEquals("string", res.getResourceTypeName(a.getResourceId(i, 0)));
                int channels = a.getInt(i + 2, 0);
                InputStream in = res.openRawResource(a.getResourceId(i + 1, 0));
                // available() on the raw resource stream is taken as the whole clip size.
                int bytes = in.available();
                in.close();
                // A PCM16 frame takes two bytes per channel, so a whole number of frames needs a
                // byte count divisible by 2 * channels.
                assertEquals(0, bytes % (2 * channels));
                // Duration in ms, for example 16000 bytes, mono at 16000 Hz: 16000 / 1 / 2 = 8000
                // frames, then * 1000 / 16000 = 500 ms, within 20..999. The 1000L keeps the
                // product in long.
                long ms = bytes / channels / 2 * 1000L / a.getInt(i + 3, 0);
                assertTrue(ms + " ms", ms >= 20 && ms < 1000);
            }
            a.recycle();
        }
    }

    @Test
    public void everyPlayedToneLoads() {
        for (boolean vendorTts : new boolean[] {false, true}) {
            if (vendorTts) {
                // the vendor table is empty, so prerecorded_audio is used all the same
                PackageInfo tts = new PackageInfo();
                tts.packageName = "com.motorola.tts";
                // From the second pass on, the vendor TTS package is present in the shadow package
                // manager.
                shadowOf(app.getPackageManager()).installPackage(tts);
            }
            // init runs on each pass so that it looks again at which packages are installed.
            TonePlayer.init(app);
            for (int key : PLAYED) {
                assertTrue(app.getResources().getResourceEntryName(key),
                        TonePlayer.getInstance().playAndWait(key) > 0);
            }
        }
    }
}
