/*
 * Exercises a hybrid vocalizer that sends text-to-speech requests to cloud services and, when a
 * request fails and a local spec is given, speaks that spec with the local vocalizer. setUp
 * creates an empty voice file under files/tts before the local vocalizer is created and loaded
 * with voice index 2 of US English, then wraps it with cloud services. Each request's audio goes
 * to a Speech sink that sums chunk durations and keeps the last chunk type. The listener records
 * whether each request succeeded from the cloud, succeeded locally, or failed.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.cloudservices.CloudConfig;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.TtsSpec;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;
import com.ixnotec.dragon.toolkit.vocalizer.VocalizerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Text to speech from the cloud, falling back to the local vocalizer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridVocalizerTest {
    private final List<String> events = new ArrayList<String>();
    private Vocalizer local;
    private HybridVocalizer vocalizer;

    /** Takes the speech of one request. */
    private final class Speech implements AudioSink {
        final String name;
        int ms;
        AudioType type;

        Speech(String name) {
            this.name = name;
        }

        @Override
        public synchronized void chunksAvailable(AudioSource source) {
            AudioChunk chunk;
            // getAudioChunkForSink returns null once nothing is queued for this sink, so the loop
            // takes everything available.
            while ((chunk = source.getAudioChunkForSink(this)) != null) {
                ms += chunk.audioDuration;
                type = chunk.audioType;
            }
        }

        @Override
        public void sourceClosed(AudioSource source) {
            // Draining once more before recording "spoken" makes the totals complete when the test
            // waits on that event.
            chunksAvailable(source);
            events.add(name + " spoken");
        }
    }

    private HybridVocalizerListener listener(final String name) {
        return new HybridVocalizerListener() {
            public void onSuccess(boolean fromCloud) {
                events.add(name + (fromCloud ? " from cloud" : " from local"));
            }

            public void onError(HybridTtsError error) {
                events.add(name + " failed");
            }
        };
    }

    /**
     * Builds the text input the requests use: tts_input holds the words and tts_type is "text".
     */
    private static Data.Dictionary text(String text) {
        Data.Dictionary dictionary = new Data.Dictionary();
        dictionary.put("tts_input", text);
        dictionary.put("tts_type", "text");
        return dictionary;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File models = new File(app.getFilesDir(), "tts");
        models.mkdirs();
        new File(models, "vocalizer_eng-USA_Samantha.dat").createNewFile();
        local = Vocalizer.createVocalizer(Vocalizer.Engine.VOCALIZER_AUTOMOTIVE, new FileManager(app, "tts"));
        local.load(new VocalizerConfig(Vocalizer.Languages.UNITED_STATES_ENGLISH.voices[2], 22));
        vocalizer = new HybridVocalizer(local, CloudServices.createCloudServices(app,
                new CloudConfig("hybrid-test", AudioType.SPEEX_WB, AudioType.SPEEX_WB)));
    }

    @After
    public void tearDown() {
        local.release();
    }

    private void runUntil(String event) throws Exception {
        // Up to 200 rounds of running the main looper and sleeping 10 ms; no audio is fed.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void cloudSpeechIsDecodedAndFailedCloudRequestsFallBackToTheLocalVoice() throws Exception {
        Speech cloud = new Speech("cloud");
        // The first request speaks "hello there" and asks for SPEEX_WB audio, with null as the
        // local spec, so there is no fallback.
        vocalizer.generateTts(new HybridTtsSpec(new TtsSpec("NVC_TTS_CMD", new Data.Dictionary(), "TEXT_TO_READ",
                text("hello there"), AudioType.SPEEX_WB), null), listener("cloud")).addAudioSink(cloud);
        Speech fallback = new Speech("fallback");
        // The second request sends empty text to the cloud but carries a local spec reading "hi".
        vocalizer.generateTts(new HybridTtsSpec(new TtsSpec("NVC_TTS_CMD", new Data.Dictionary(), "TEXT_TO_READ",
                text(""), AudioType.SPEEX_WB), text("hi")), listener("fallback")).addAudioSink(fallback);
        // Only the fallback's end of audio is awaited; the cloud request is checked afterwards
        // through event indexes.
        runUntil("fallback spoken");

        // The cloud request must report success before the fallback reports its local success.
        assertTrue(events.indexOf("cloud from cloud") < events.indexOf("fallback from local"));
        // SPEEX_WB was requested, yet the sink receives PCM_16k, so the cloud audio is decoded
        // before it is handed on.
        assertEquals(AudioType.PCM_16k, cloud.type);
        // The expression evaluates to 560 ms in total, summed from chunk durations.
        assertEquals(10 * 40 + 2 * 80, cloud.ms);
        assertEquals(AudioType.PCM_16k, fallback.type);
        // The local voice is allowed a 2 ms margin around 160 ms.
        assertTrue(Math.abs(fallback.ms - (2 * 40 + 80)) <= 2);
    }

    @Test
    public void plainCloudSpeechIsPassedOnUndecoded() throws Exception {
        Speech cloud = new Speech("cloud");
        // Asking for PCM_16k gives the same type and the same 560 ms total as the decoded SPEEX_WB
        // request.
        vocalizer.generateTts(new HybridTtsSpec(new TtsSpec("NVC_TTS_CMD", new Data.Dictionary(), "TEXT_TO_READ",
                text("hello there"), AudioType.PCM_16k), null), listener("cloud")).addAudioSink(cloud);
        runUntil("cloud spoken");

        assertEquals(AudioType.PCM_16k, cloud.type);
        assertEquals(10 * 40 + 2 * 80, cloud.ms);
    }

    @Test
    public void failedCloudRequestWithoutLocalSpecFails() throws Exception {
        Speech speech = new Speech("speech");
        // The text is a single space and the local spec is null, so there is nothing to fall back
        // to.
        vocalizer.generateTts(new HybridTtsSpec(new TtsSpec("NVC_TTS_CMD", new Data.Dictionary(), "TEXT_TO_READ",
                text(" "), AudioType.SPEEX_WB), null), listener("request")).addAudioSink(speech);
        runUntil("request failed");

        // A null type means no chunk ever reached the sink.
        assertNull(speech.type);
    }
}
