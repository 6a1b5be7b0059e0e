/*
 * Records through a RecorderSource and plays the captured chunks back through a PlayerSink, both
 * created by one NativeAudioManager, with SaidWords supplying what the microphone hears. Sink and
 * listener callbacks can arrive from the manager's worker thread, so every access to the shared
 * lists is synchronized. runUntil alternates advancing the main looper's clock with short real
 * sleeps. Recording must stop and its source close before playback begins, and tearDown releases
 * the manager and clears the said words so no state carries over to the next test.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.sinks.PlayerSink;
import com.ixnotec.dragon.toolkit.audio.sources.RecorderSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.SaidWords;

/** Recording from and playing to the native audio device, on the manager's worker thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAudioManagerTest {
    /**
     * One manager creates both the recorder and the player, and tearDown releases it.
     */
    private final NativeAudioManager manager = new NativeAudioManager();
    /**
     * Written from the sink callback and read by the test thread, so it is guarded by its own
     * lock.
     */
    private final List<AudioChunk> recorded = new ArrayList<AudioChunk>();
    private final List<String> events = new ArrayList<String>();

    /** Audio the test plays. */
    private static final class Playback extends AudioSource {
        @Override
        public AudioType getAudioType() {
            return AudioType.PCM_16k;
        }

        void play(List<AudioChunk> chunks) {
            for (AudioChunk chunk : chunks) {
                handleNewAudio(chunk);
            }
            // Closing the source after the last chunk is what lets the player finish and call
            // onStopped.
            handleSourceClosed();
        }
    }

    @After
    public void tearDown() {
        manager.release();
        SaidWords.clear();
    }

    /** Lets the clock run in 50 ms steps until the condition holds, for at most 5 s of it. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // 100 rounds of 50 ms allow 5 s of looper time; the 10 ms real sleep gives the worker
        // thread time to deliver chunks.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checking again after the loop makes a timeout fail the test instead of passing silently.
        assertTrue(condition.call());
    }

    private Callable<Boolean> happened(final String event) {
        return new Callable<Boolean>() {
            public Boolean call() {
                synchronized (events) {
                    return events.contains(event);
                }
            }
        };
    }

    private void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Test
    public void recordsWhatIsSaidAndPlaysItBack() throws Exception {
        // The words are queued before the recorder exists, so the first chunks already carry
        // speech.
        SaidWords.say("hello");
        // The recorder is requested as PCM_8k, yet its chunks arrive as PCM_16k, as checked below.
        RecorderSource recorder = manager.createRecorderSource(AudioType.PCM_8k);
        recorder.addAudioSink(new AudioSink() {
            @Override
            public void chunksAvailable(AudioSource source) {
                AudioChunk chunk;
                // The sink reads until the source returns null, draining every chunk available on
                // each notification.
                while ((chunk = source.getAudioChunkForSink(this)) != null) {
                    synchronized (recorded) {
                        recorded.add(chunk);
                    }
                }
            }

            @Override
            public void sourceClosed(AudioSource source) {
                record("recording closed");
            }
        });
        recorder.startRecording(new RecorderSource.Listener() {
            @Override
            public void onStarted(RecorderSource source) {
                record("recording");
            }

            @Override
            public void onStopped(RecorderSource source) {
            }
        });
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (recorded) {
                    return recorded.size() >= 10;
                }
            }
        });
        // Stopping triggers sourceClosed on the sink, and the wait below depends on it.
        recorder.stopRecording();
        runUntil(happened("recording closed"));

        assertTrue(events.contains("recording"));
        AudioChunk first = recorded.get(0);
        AudioChunk last = recorded.get(recorded.size() - 1);
        assertEquals(AudioType.PCM_16k, first.audioType);
        // The first chunk ends exactly where the second begins, so the recorded chunks are
        // contiguous.
        assertEquals(first.audioEndTimestamp, recorded.get(1).audioTimestamp);
        // Sample 10 is non-zero in the first chunk, which holds the said word, and zero in the
        // last, which is silence after it.
        assertTrue(first.audioShorts[10] != 0);
        assertEquals(0, last.audioShorts[10]);

        Playback playback = new Playback();
        PlayerSink player = manager.createPlayerSink(AudioType.PCM_16k);
        player.connectAudioSource(playback);
        player.startPlaying(new PlayerSink.Listener() {
            @Override
            public void onStarted(PlayerSink sink) {
                record("playing");
            }

            @Override
            public void onStopped(PlayerSink sink) {
                record("played");
            }
        });
        // SystemClock follows the looper clock that runUntil advances, so the elapsed value
        // measures simulated playback time.
        long start = SystemClock.uptimeMillis();
        playback.play(recorded);
        runUntil(happened("played"));

        assertTrue(events.indexOf("playing") < events.indexOf("played"));
        // Each chunk counts as 100 ms with 400 ms of slack: for example, 10 chunks must take at
        // least 1000 - 400 = 600 ms.
        assertTrue(SystemClock.uptimeMillis() - start >= recorded.size() * 100L - 400);
    }
}
