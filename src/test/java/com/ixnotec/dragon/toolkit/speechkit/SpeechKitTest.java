/*
 * Drives the SpeechKit facade under Robolectric. setUp puts an empty voice model file in the app's
 * vexpressive folder and builds SpeechKit from a cloud config and a vocalizer config; each test
 * then speaks or recognizes through objects the facade creates. Listener callbacks append strings
 * to events, and runUntil pumps the main looper until an expected string appears. The cloud
 * recognizer's words come from the static SaidWords stub, which tearDown clears, and creating a
 * vocalizer after release must throw IllegalStateException.
 */
package com.ixnotec.dragon.toolkit.speechkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.cloudservices.CloudConfig;
import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.data.Data;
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

import stubs.SaidWords;

/** The facade: local and cloud speech played on the speaker, cloud recognition, release. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechKitTest {
    /**
     * Filled by the listeners in the order their callbacks arrive; runUntil and the assertions
     * read it between looper turns.
     */
    private final List<String> events = new ArrayList<String>();
    private SpeechKit speechKit;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File models = new File(app.getFilesDir(), "vexpressive");
        models.mkdirs();
        new File(models, "vocalizer_eng-USA_Ava.dat").createNewFile();
        speechKit = new SpeechKit(new CloudConfig("speechkit-test", AudioType.SPEEX_WB, AudioType.SPEEX_WB),
                new VocalizerConfig(Vocalizer.Languages.UNITED_STATES_ENGLISH.voices[1], 16), app);
    }

    @After
    public void tearDown() {
        // SaidWords is static, so clearing it keeps one test's words out of the next.
        SaidWords.clear();
    }

    private void runUntil(String event) throws Exception {
        // Runs up to 300 rounds of idling the main looper, so posted callbacks run, and sleeping
        // 10 ms. After about 3 seconds it fails, listing the events seen so far.
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void localThenCloudSpeechIsPlayedOnTheSpeaker() throws Exception {
        SKVocalizer local = speechKit.createVocalizer(new SKVocalizer.Listener() {
            public void onSpeakingBegin(SKVocalizer vocalizer, Object context) {
                events.add("begin " + context);
            }

            public void onSpeakingDone(SKVocalizer vocalizer, boolean more, boolean timeout, Object context) {
                // " more" is appended when more speech is queued, so "done greeting" matches only
                // a callback with nothing left queued.
                events.add("done " + context + (more ? " more" : ""));
            }
        });
        local.speakString("hello", "greeting");
        runUntil("done greeting");
        // The begin callback must come before any other event.
        assertEquals("begin greeting", events.get(0));

        SKCloudVocalizer cloud = speechKit.createCloudVocalizer(new SKCloudVocalizer.Listener() {
            public void onSpeakingBegin(SKCloudVocalizer vocalizer, Object userData) {
                events.add("cloud begin");
            }

            public void onSpeakingDone(SKCloudVocalizer vocalizer, boolean moreQueued, TransactionError error,
                    Object userData) {
                // A failed cloud job records "cloud error", so the wait for "cloud done" below
                // times out instead of passing.
                events.add(error == null ? "cloud done" : "cloud error");
            }
        });
        cloud.speakString("see you", false, new SKCloudVocalizer.Language("eng-USA"), null);
        runUntil("cloud done");
        assertTrue(events.contains("cloud begin"));
    }

    @Test
    public void cloudRecognizerAnswersWithTheWordsSaidUntilReleased() throws Exception {
        SaidWords.say("weather in boston");
        final String[] heard = new String[1];
        SKCloudRecognizer recognizer = speechKit.createCloudRecognizer(
                new RecogSpec("NVC_ASR_CMD", new Data.Dictionary(), "AUDIO_INFO"), 1, new SKCloudRecognizer.Listener() {
                    public void onRecordingBegin(SKCloudRecognizer r) {
                        events.add("recording");
                    }

                    public void onRecordingDone(SKCloudRecognizer r) {
                        events.add("recorded");
                    }

                    public void onResults(SKCloudRecognizer r, CloudRecognitionResult result) {
                        // Reads the "trans" string of the first entry in the result's "choices"
                        // sequence.
                        heard[0] = result.getDictionary().getSequence("choices").getDictionary(0)
                                .getString("trans").value;
                        events.add("results");
                    }

                    public void onError(SKCloudRecognizer r, CloudRecognitionError error) {
                        events.add("error");
                    }
                });
        // Only the audio type is given; the test pushes no audio chunks of its own.
        AudioSource microphone = new AudioSource() {
            @Override
            public AudioType getAudioType() {
                return AudioType.PCM_16k;
            }
        };
        recognizer.start(microphone);
        // Recording is stopped right after it starts, and the result must still arrive.
        recognizer.stopRecording();
        runUntil("results");
        assertEquals("weather in boston", heard[0]);
        // The end of recording must come before the results in the event order.
        assertTrue(events.indexOf("recorded") < events.indexOf("results"));

        speechKit.release();
        try {
            // The test expects IllegalStateException here, and any other outcome fails it.
            speechKit.createVocalizer(null);
            fail("made a vocalizer after release");
        } catch (IllegalStateException expected) {
        }
    }
}
