/*
 * Runs dictation on an EdrRecognizer initialized for "eng-USA": a user vocabulary with a single
 * word set is loaded first, then a source delivers one chunk and closes. Listener callbacks add to
 * the events and results lists, and runUntil idles the main looper until the event it waits for
 * appears. Each step waits for its callback before the next one starts, because initialization and
 * the vocabulary build complete asynchronously.
 */
package com.ixnotec.dragon.toolkit.edr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.edr.internal.DefaultWordSet;
import com.ixnotec.dragon.toolkit.edr.internal.UserVocabularyImpl;
import com.ixnotec.dragon.toolkit.edr.internal.jni.EDRReturnCode;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.content.SimpleContentManager;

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

/** Dictation with a user vocabulary, from the audio of a source to the end of its speech. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EdrRecognizerTest {
    /**
     * Each entry is a string such as "initialized true", "built", "end" or "error N", and runUntil
     * waits on these exact strings.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<EdrResult> results = new ArrayList<EdrResult>();
    private EdrRecognizer recognizer;

    /**
     * An audio source that delivers one chunk and then closes, which ends the speech for the
     * recognizer.
     */
    private static final class Microphone extends AudioSource {
        private final AudioType type;

        Microphone(AudioType type) {
            this.type = type;
        }

        @Override
        public AudioType getAudioType() {
            return type;
        }

        void speak() {
            // 1600 zero samples at 16 kHz make 100 ms of silence, and SaidWords.say is the only
            // place the expected words appear.
            handleNewAudio(new AudioChunk(type, new short[1600], 0));
            handleSourceClosed();
        }
    }

    private final EdrRecognizer.RecognitionListener dictation = new EdrRecognizer.RecognitionListener() {
        public void onResult(EdrResult result) {
            results.add(result);
            // Only the result flagged as the end of recognition adds "end", so runUntil("end")
            // waits for the final result.
            if (result.isAtEndOfRecognition()) {
                events.add("end");
            }
        }

        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    };

    private void runUntil(String event) throws Exception {
        // Up to 300 rounds with a 10 ms sleep each, about 3 s of real time, before the assertion
        // fails.
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The failure message lists the events seen so far.
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Before
    public void setUp() throws Exception {
        recognizer = EdrRecognizer.createEdrRecognizer();
        recognizer.initialize(new EdrConfig("eng-USA"), new EdrRecognizer.InitializeListener() {
            public void onInitialized(EdrRecognizer edr, boolean success) {
                events.add("initialized " + success);
            }
        });
        // Every test starts only after initialization has succeeded, so a failed initialization
        // fails in setUp.
        runUntil("initialized true");
    }

    @After
    public void tearDown() {
        recognizer.release(null);
        SaidWords.clear();
    }

    @Test
    public void dictationSpellsTheUserVocabularyAndEndsWithTheAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileManager files = new FileManager(app, "edr");
        UserVocabularyImpl vocabulary = new UserVocabularyImpl();
        // The "names" word set contains the single word "McAllister", with its content kept in the
        // "names.cache" file of the edr file area.
        vocabulary.addWordSet(new DefaultWordSet("names",
                new SimpleContentManager("names.cache", files, false, false, app, new Word("McAllister")), files));
        recognizer.loadUserVocabulary(vocabulary, new EdrRecognizer.RebuildListener() {
            public void onComplete(UserVocabulary userVocabulary) {
                events.add("built");
            }

            public void onError(int errorCode) {
                events.add("build error " + errorCode);
            }
        });
        // Recognition starts only after the vocabulary build reports completion.
        runUntil("built");

        SaidWords.say("meet mcallister at noon");
        Microphone microphone = new Microphone(AudioType.PCM_16k);
        recognizer.startRecognition(microphone, null, dictation);
        microphone.speak();
        runUntil("end");

        // Two results arrive: one with the choices, then a final one with no choices that carries
        // the end flag.
        assertEquals(2, results.size());
        // The vocabulary's spelling "McAllister" ranks first, ahead of the lowercase form that was
        // said.
        assertEquals("meet McAllister at noon", results.get(0).getChoiceAtIndex(0));
        assertEquals("meet mcallister at noon", results.get(0).getChoiceAtIndex(1));
        assertEquals(0, results.get(1).getChoiceCount());
    }

    @Test
    public void audioOtherThan16kPcmIsRefused() throws Exception {
        // A PCM_8k source is refused with the invalid-parameter code, delivered through onError.
        recognizer.startRecognition(new Microphone(AudioType.PCM_8k), null, dictation);
        runUntil("error " + EDRReturnCode.EDRRETURNCODE_INVALID_PARAMETER.enumToInt());
    }
}
