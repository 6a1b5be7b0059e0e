/*
 * Configures SseProcessor for one tuning type and sample rate per test, then feeds it sample
 * blocks. twoChannels builds two-channel input with the primary channel first and the reference
 * after it. processMultiChannelAudio returns one channel of processed samples, or null while a
 * block is not yet full. The 22 kHz test shows that input is buffered across calls and handed out
 * in fixed 220-sample blocks.
 */
package com.ixnotec.dragon.toolkit.sse;

import android.app.Application;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.MultiChannelAudioChunk;
import com.ixnotec.dragon.toolkit.audio.pipes.SseTuningType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Speech signal enhancement of microphone audio against the speaker's reference channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SseProcessorTest {
    private SseProcessor processor;

    @Before
    public void setUp() {
        processor = new SseProcessor(RuntimeEnvironment.getApplication());
    }

    /** Two channels of n samples: the primary is voice plus echo, the reference the echo alone. */
    private static short[] twoChannels(int n, short voice, short echo) {
        // Channels are stored one after the other, not interleaved: n=2 with voice 3000 and echo
        // 1200 gives {4200, 4200, 1200, 1200}.
        short[] samples = new short[2 * n];
        for (int i = 0; i < n; i++) {
            samples[i] = (short) (voice + echo);
            samples[n + i] = echo;
        }
        return samples;
    }

    @Test
    public void echoCancellationRemovesTheReferenceChannel() {
        assertTrue(processor.configure(AudioType.PCM_16k, null, null, SseTuningType.ECHO_CANCEL, false));

        AudioChunk out = processor.processMultiChannelAudio(
                new MultiChannelAudioChunk(AudioType.PCM_16k, twoChannels(160, (short) 3000, (short) 1200), 2, 40));

        assertEquals(160, out.audioShorts.length);
        // 4200 − 1200 = 3000, so the reference is taken off the primary, and the chunk's timestamp
        // of 40 passes through.
        assertEquals(3000, out.audioShorts[0]);
        assertEquals(40, out.audioTimestamp);
        // With the last configure argument false, getConfiguration gives null; the 22 kHz test
        // passes true and gets a value.
        assertNull(processor.getConfiguration());
    }

    @Test
    public void audioAt22kIsProcessedInBlocksOf220Samples() {
        assertTrue(processor.configure(AudioType.PCM_22k, null, null, SseTuningType.NONE, true));
        assertNotNull(processor.getConfiguration());

        // 150 samples fall short of 220, so nothing comes out. The next call gives 150 samples of
        // 100, then 70 of 200, and keeps 80. The third gives those 80 samples of 200, then 140 of
        // 300, so index 219 holds 300 and 10 samples are kept.
        assertNull(processor.processMultiChannelAudio(
                new MultiChannelAudioChunk(AudioType.PCM_22k, twoChannels(150, (short) 100, (short) 0), 2, 0)));
        AudioChunk first = processor.processMultiChannelAudio(
                new MultiChannelAudioChunk(AudioType.PCM_22k, twoChannels(150, (short) 200, (short) 0), 2, 0));
        AudioChunk second = processor.processMultiChannelAudio(
                new MultiChannelAudioChunk(AudioType.PCM_22k, twoChannels(150, (short) 300, (short) 0), 2, 0));

        assertEquals(220, first.audioShorts.length);
        assertEquals(100, first.audioShorts[149]);
        assertEquals(200, first.audioShorts[150]);
        assertEquals(220, second.audioShorts.length);
        assertEquals(300, second.audioShorts[219]);
    }

    @Test
    public void noiseSuppressionSilencesTheNoiseFloor() {
        assertTrue(processor.configure(AudioType.PCM_16k, null, null, SseTuningType.NOISE_SUPPRESS, false));

        AudioChunk out = processor.processAudio(new AudioChunk(AudioType.PCM_16k, new short[] {100, 8000, -50}, 0));

        // The small samples 100 and −50 become 0, while 8000 is kept.
        assertArrayEquals(new short[] {0, 8000, 0}, out.audioShorts);
    }
}
