/*
 * Drives a local grammar recognizer end to end, with every listener callback recorded as a string
 * in the shared events list so tests can check both outcomes and their order. setUp initializes
 * the recognizer and waits for "loaded true". It then loads a grammar in which a cmd slot (call,
 * dial) is followed by a contact slot (John Smith, Ann, ?!), and waits for the rebuild to finish.
 * Each test queues a phrase with SaidWords, starts recognition restricted to the callContact
 * constraint, and feeds silent audio until the expected event appears.
 */
package com.ixnotec.dragon.toolkit.elvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SaidWords;

/** Grammar recognition: building a grammar of word slots and constraints, recognizing against it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElvisRecognizerTest {
    /**
     * setUp leaves exactly "loaded true" and "built" here at indexes 0 and 1, which is why a test
     * reads its speech events starting at index 2.
     */
    private final List<String> events = new ArrayList<String>();
    private final Microphone microphone = new Microphone();
    private ElvisRecognizer recognizer;
    private ElvisResult result;
    /**
     * Filled by the rebuild's onComplete with the words the rebuild could not take; it stays null
     * if the build fails.
     */
    private List skipped;

    /** Audio of the room, 100 ms at a time. */
    private static final class Microphone extends AudioSource {
        int time;

        @Override
        public AudioType getAudioType() {
            return AudioType.PCM_16k;
        }

        void listen() {
            handleNewAudio(new AudioChunk(AudioType.PCM_16k, new short[1600], time));
            time += 100;
        }
    }

    private final SpeechDetectionListener speech = new SpeechDetectionListener() {
        public void onStartOfSpeech() {
            events.add("start of speech");
        }

        public void onEndOfSpeech() {
            events.add("end of speech");
        }
    };

    private final ElvisRecognizer.ResultListener results = new ElvisRecognizer.ResultListener() {
        public void onResult(ElvisResult elvisResult) {
            result = elvisResult;
            events.add("result");
        }

        public void onError(ElvisError error) {
            events.add("error " + error.getReasonCode());
        }
    };

    private void runUntil(String event) throws Exception {
        // Each round feeds one audio chunk, runs the main looper, and sleeps 10 ms, stopping once
        // the event appears. The cap of 100 rounds bounds a wait to about 10 s of audio before the
        // assertion fails and lists every event seen.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            microphone.listen();
            // Runs whatever has been posted to the main looper, so callbacks queued there reach
            // the listeners.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        recognizer = ElvisRecognizer.createElvisRecognizer(new FileManager(app, "elvis"));
        recognizer.initialize(new ElvisConfig(ElvisRecognizer.Languages.UNITED_STATES_ENGLISH, 16000), "state",
                new ElvisRecognizer.InitializeListener() {
                    public void onLoaded(ElvisRecognizer elvis, boolean success) {
                        events.add("loaded " + success);
                    }
                });
        runUntil("loaded true");

        WordSlot command = new WordSlot("cmd", 0, 0, false, false);
        command.addWords(Arrays.asList(new Word("call"), new Word("dial")));
        WordSlot contact = new WordSlot("contact", 0, 0, true, false);
        // "?!" is included so that the rebuild has a word to report as skipped; the first test
        // expects it to be the only one.
        contact.addWords(Arrays.asList(new Word("John Smith"), new Word("Ann"), new Word("?!")));
        Constraint callContact = new Constraint("callContact");
        // The transitions chain START to cmd to contact to END, so a valid phrase is one command
        // word followed by one contact.
        callContact.addTransition(Constraint.START, "cmd", 0);
        callContact.addTransition("cmd", "contact", 0);
        callContact.addTransition("contact", Constraint.END, 0);
        recognizer.loadGrammar(Grammar.createGrammar(Arrays.asList(command, contact), Arrays.asList(callContact)),
                new ElvisRecognizer.RebuildListener() {
                    public void onComplete(Grammar grammar, List<SkippedWord> list) {
                        skipped = list;
                        events.add("built");
                    }

                    public void onError(ElvisError error) {
                        events.add("build error");
                    }
                });
        // Starting recognition while the rebuild is still running must throw
        // IllegalStateException; reaching fail means the call was accepted.
        try {
            recognizer.startRecognition(microphone, speech, results);
            fail("recognized during a rebuild");
        } catch (IllegalStateException expected) {
        }
        runUntil("built");
    }

    @After
    public void tearDown() {
        // Releasing the recognizer and clearing any phrase left in SaidWords keeps one test from
        // leaking into the next.
        recognizer.release();
        SaidWords.clear();
    }

    @Test
    public void saidCommandIsRecognizedWithItsSlotsAndUnpronounceableWordsAreSkipped() throws Exception {
        assertEquals(1, skipped.size());
        assertEquals("?!", ((ElvisRecognizer.RebuildListener.SkippedWord) skipped.get(0)).getWord().getSurfaceForm());

        SaidWords.say("call john smith");
        // This overload takes a list of constraint names, which limits recognition to callContact.
        recognizer.startRecognition(microphone, Collections.singletonList("callContact"), speech, results);
        runUntil("result");

        assertEquals(Arrays.asList("start of speech", "end of speech", "result"), events.subList(2, 5));
        ElvisNbestList.Entry best = result.getChoiceList().get(0);
        assertEquals("callContact", best.getConstraint());
        // Index 1 is the contact word because cmd comes first in the constraint. Its surface form
        // keeps the grammar's spelling, "John Smith", even though the phrase was said in lower
        // case.
        ElvisNbestList.Entry.Word name = (ElvisNbestList.Entry.Word) best.getWords().get(1);
        assertEquals("contact", name.wordSlot);
        assertEquals("John Smith", name.surfaceForm);
        // A null peek shows that recognition consumed the queued phrase.
        assertEquals(null, SaidWords.peek());
    }

    @Test
    public void wordsOutsideTheGrammarGiveNoResult() throws Exception {
        SaidWords.say("play some music");
        recognizer.startRecognition(microphone, Collections.singletonList("callContact"), speech, results);
        // Words that fit no slot must end in an error carrying NO_RESULT; a result instead would
        // leave this wait to fail after 100 rounds.
        runUntil("error " + ElvisError.NO_RESULT);
    }
}
