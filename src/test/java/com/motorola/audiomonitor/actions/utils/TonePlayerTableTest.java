package com.motorola.audiomonitor.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.motorola.audiomonitor.R;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tone tables are read as TonePlayer reads them: groups of four (key string, raw PCM16 clip,
 * channels, sample rate), every value positive, and every key the code plays present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TonePlayerTableTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bothTablesAreGroupsOfFourPlayableClips() throws Exception {
        Resources res = app.getResources();
        Set<Integer> keys = new HashSet<Integer>();
        for (int table : new int[] {R.array.prerecorded_audio, R.array.prerecorded_audio_nuance}) {
            TypedArray a = res.obtainTypedArray(table);
            assertEquals(0, a.length() % 4);
            for (int i = 0; i < a.length(); i += 4) {
                int key = a.getResourceId(i, 0);
                int clip = a.getResourceId(i + 1, 0);
                int channels = a.getInt(i + 2, 0);
                int rate = a.getInt(i + 3, 0);
                assertTrue(key > 0 && clip > 0 && channels > 0 && rate > 0);
                assertEquals("string", res.getResourceTypeName(key));
                assertTrue(a.getString(i).length() > 0);
                // read as AovUtils.readRawResource does: one read of available() bytes
                InputStream in = res.openRawResource(clip);
                byte[] pcm = new byte[in.available()];
                int read = in.read(pcm);
                in.close();
                assertEquals(pcm.length, read);
                assertEquals(0, pcm.length % (2 * channels));
                long ms = pcm.length / channels / 2 * 1000L / rate;
                assertTrue(ms + " ms", ms >= 20 && ms < 1000);
                if (table == R.array.prerecorded_audio) {
                    keys.add(key);
                }
            }
            a.recycle();
        }
        for (int played : new int[] {R.string.tone_prompt, R.string.bluetooth_triggered,
                R.string.tone_no_input, R.string.tone_processing, R.string.tone_error,
                R.string.voice_pin_entry, R.string.voice_pin_retry, R.string.voice_pin_max_failed,
                R.string.call_action_handler_call_confirmation}) {
            assertTrue(res.getResourceEntryName(played), keys.contains(played));
        }
    }
}
