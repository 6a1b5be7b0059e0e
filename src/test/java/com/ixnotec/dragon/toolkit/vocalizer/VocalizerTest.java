/*
 * Loads a local voice through Vocalizer and checks text-to-speech jobs by their TtsListener events
 * and the audio they produce. setUp creates only the Samantha model file, which is empty. Jobs
 * queued by generateTts run one at a time in queue order, and a Duration sink attached to a job
 * totals the length of its audio. runUntil pumps the main looper until a listener event is seen,
 * and tearDown releases the vocalizer after each test.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Local text to speech: loading a voice, jobs spoken in turn, their settings, cancelling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VocalizerTest {
    private final List<String> events = new ArrayList<String>();
    private Vocalizer vocalizer;

    /** Counts the ms of audio a job gives. */
    private static final class Duration implements AudioSink {
        int ms;

        @Override
        public synchronized void chunksAvailable(AudioSource source) {
            // Drains every chunk the source holds for this sink on each call; synchronized, so
            // overlapping calls add to ms one at a time.
            AudioChunk chunk;
            while ((chunk = source.getAudioChunkForSink(this)) != null) {
                ms += chunk.audioDuration;
            }
        }

        @Override
        public void sourceClosed(AudioSource source) {
        }
    }

    private final Vocalizer.TtsListener listener = new Vocalizer.TtsListener() {
        public void ttsGenerationStarted(String text, Object context, Vocalizer source) {
            events.add("started " + context);
        }

        public void ttsGenerationFinished(String text, Object context, Vocalizer source, boolean success) {
            events.add((success ? "finished " : "failed ") + context);
        }

        public void ttsStreamingStarted(String text, Object context, Vocalizer source) {
        }

        public void ttsStreamingFinished(String text, Object context, Vocalizer source) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File models = new File(app.getFilesDir(), "vexpressive");
        models.mkdirs();
        // This empty file is the only model present, so the TOM voice in the load-failure test has
        // none.
        new File(models, "vocalizer_eng-USA_Samantha.dat").createNewFile();
        vocalizer = Vocalizer.createVocalizer(Vocalizer.Engine.VOCALIZER_EXPRESSIVE,
                new FileManager(app, ".jpg", "vexpressive", "vexpressive"));
    }

    @After
    public void tearDown() {
        vocalizer.release();
    }

    private void runUntil(String event) throws Exception {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void jobsAreSpokenInTurnAtTheSpeedSetWhenQueued() throws Exception {
        vocalizer.load(new VocalizerConfig(VocalizerVoices.SAMANTHA, 16));
        // The speed in force when a job is queued applies to that job: "fast" keeps 1000 even
        // though 100 is set before it runs.
        vocalizer.setTtsSpeed(1000);
        Duration fast = new Duration();
        vocalizer.generateTts("hi you", listener, "fast").addAudioSink(fast);
        vocalizer.setTtsSpeed(100);
        Duration normal = new Duration();
        vocalizer.generateTts("hi", listener, "normal").addAudioSink(normal);
        runUntil("finished normal");

        assertEquals(Arrays.asList("started fast", "finished fast", "started normal", "finished normal"), events);
        // (5·40 + 2·80)/4 = 90 ms for "hi you" at speed 1000, and 2·40 + 80 = 160 ms for "hi" at
        // speed 100. The events show each job finishing before the next starts.
        assertEquals((5 * 40 + 2 * 80) / 4, fast.ms);
        assertEquals(2 * 40 + 80, normal.ms);
        // Only SAMANTHA is listed, the voice whose model file setUp made.
        assertEquals(Arrays.asList(VocalizerVoices.SAMANTHA), vocalizer.getAvailableVoices(0));
    }

    @Test
    public void voiceWithoutItsModelFailsToLoadAndCannotSpeak() throws Exception {
        vocalizer.load(new VocalizerConfig(VocalizerVoices.TOM, 16), new Vocalizer.LoadListener() {
            public void onLoad() {
                events.add("loaded");
            }

            public void onLoadError(int error) {
                events.add("load error " + error);
            }
        });
        // The failed load is reported through onLoadError with LoadListener.ERROR, and afterwards
        // generateTts must throw IllegalStateException.
        runUntil("load error " + Vocalizer.LoadListener.ERROR);
        try {
            vocalizer.generateTts("hello", listener, "job");
            fail("spoke without a voice");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void cancellingEndsTheQueuedJobsUnsuccessfully() throws Exception {
        vocalizer.load(new VocalizerConfig(VocalizerVoices.SAMANTHA, 22));
        vocalizer.generateTts("one", listener, "first");
        vocalizer.generateTts("two", listener, "second");
        // Cancelling right after queuing two jobs ends both of them, each reported as finished
        // with success false.
        vocalizer.cancelTts();
        runUntil("failed second");

        assertTrue(events.contains("failed first"));
    }
}
