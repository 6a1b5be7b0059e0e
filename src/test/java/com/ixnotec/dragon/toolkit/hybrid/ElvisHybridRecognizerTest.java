/*
 * Runs a hybrid recognizer that sends the same microphone audio to a local grammar recognizer and
 * to cloud services, then merges the two interpretations with a combiner. setUp builds a grammar
 * with a cmd slot (call) followed by a contact slot (John Smith) and waits for it to finish before
 * creating the hybrid recognizer. The first two tests differ only in the scenario. With
 * callContact constraints, the local grammar result is returned with no remote result. With null
 * constraints, the cloud transcription is returned after the local side reports end of speech. The
 * third test calls the combiner directly on hand-built interpretations.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.cloudservices.CloudConfig;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.NvcAsrSpec;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.elvis.Constraint;
import com.ixnotec.dragon.toolkit.elvis.ElvisConfig;
import com.ixnotec.dragon.toolkit.elvis.ElvisError;
import com.ixnotec.dragon.toolkit.elvis.ElvisRecognizer;
import com.ixnotec.dragon.toolkit.elvis.Grammar;
import com.ixnotec.dragon.toolkit.elvis.WordSlot;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Scenario;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.recognition.CloudInterpreter;
import com.ixnotec.dragon.toolkit.recognition.ElvisInterpreter;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SaidWords;

/** Local grammar recognition and cloud recognition of the same speech, combined. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElvisHybridRecognizerTest {
    /**
     * setUp leaves only "built" at index 0, so speech events start at index 1.
     */
    private final List<String> events = new ArrayList<String>();
    private final Microphone microphone = new Microphone();
    private ElvisRecognizer elvis;
    private HybridRecognizer hybrid;
    private HybridRecognitionResult result;

    /**
     * Each listen pushes 1600 zero samples, which is 100 ms at 16 kHz.
     */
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

    private final HybridRecognizerListener listener = new HybridRecognizerListener() {
        public void onStartOfSpeech() {
            events.add("start of speech");
        }

        public void onEndOfSpeech() {
            events.add("end of speech");
        }

        public void onResult(HybridRecognitionResult hybridResult) {
            result = hybridResult;
            events.add("result");
        }

        public void onError(HybridRecognitionError error) {
            events.add("error");
        }
    };

    /**
     * speaking is false while setUp waits for the grammar build, so no audio is fed before
     * recognition has started.
     */
    private void runUntil(String event, boolean speaking) throws Exception {
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            if (speaking) {
                microphone.listen();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        elvis = ElvisRecognizer.createElvisRecognizer(new FileManager(app, "elvis"));
        // This initialize has no listener and nothing is awaited here; the wait for "built" after
        // loadGrammar is the first point at which the test waits.
        elvis.initialize(new ElvisConfig(ElvisRecognizer.Languages.UNITED_STATES_ENGLISH, 16000), "state");
        WordSlot command = new WordSlot("cmd", 0, 0, false, false);
        command.addWord(new Word("call"));
        WordSlot contact = new WordSlot("contact", 0, 0, true, false);
        contact.addWord(new Word("John Smith"));
        Constraint callContact = new Constraint("callContact");
        callContact.addTransition(Constraint.START, "cmd", 0);
        callContact.addTransition("cmd", "contact", 0);
        callContact.addTransition("contact", Constraint.END, 0);
        elvis.loadGrammar(Grammar.createGrammar(Arrays.asList(command, contact), Arrays.asList(callContact)),
                new ElvisRecognizer.RebuildListener() {
                    public void onComplete(Grammar grammar, List<SkippedWord> list) {
                        events.add("built");
                    }

                    // Build errors add no event, so a failed build shows up as the wait for
                    // "built" failing.
                    public void onError(ElvisError error) {
                    }
                });
        runUntil("built", false);
        // The hybrid recognizer is created only after the grammar is built, and it wraps that same
        // local recognizer.
        hybrid = HybridRecognizer.createHybridRecognizer(elvis, CloudServices.createCloudServices(app,
                new CloudConfig("hybrid-test", AudioType.SPEEX_WB, AudioType.SPEEX_WB)));
    }

    @After
    public void tearDown() {
        elvis.release();
        SaidWords.clear();
    }

    private void recognize(Scenario scenario) throws Exception {
        // Every call uses fresh interpreters and a fresh combiner; the cloud interpreter is given
        // null.
        hybrid.startRecognition(microphone, scenario, new ElvisInterpreter(), new CloudInterpreter(null),
                new HybridRecognitionCombiner(), listener);
        runUntil("result", true);
    }

    @Test
    public void grammarResultWithoutFreeSpeechNeedsNoCloudResult() throws Exception {
        SaidWords.say("call john smith");
        // The scenario pairs the callContact constraint with a cloud spec whose command is
        // NVC_ASR_CMD.
        recognize(new Scenario("call", Collections.singletonList("callContact"), null,
                NvcAsrSpec.createFromJSON(new JSONObject("{\"command\":\"NVC_ASR_CMD\"}"))));

        // The text uses the grammar's capitalization. A null remote result shows that no cloud
        // result went into the answer.
        assertEquals("call John Smith", result.getResult().toString());
        assertNull(result.getRemoteResult());
        assertEquals(Arrays.asList("start of speech", "end of speech", "result"), events.subList(1, 4));
    }

    @Test
    public void withoutGrammarConstraintsTheLocalRecognizerOnlyFindsTheEndOfSpeech() throws Exception {
        SaidWords.say("what is the weather");
        recognize(new Scenario("search", null, null,
                NvcAsrSpec.createFromJSON(new JSONObject("{\"command\":\"NVC_ASR_CMD\"}"))));

        // Only the order of end of speech and result is checked, since the local side has no
        // constraints to match.
        assertTrue(events.indexOf("end of speech") < events.indexOf("result"));
        assertEquals("what is the weather", result.getResult().toString());
        // The first choice's recognition type shows that the answer came from the cloud.
        assertEquals("CLOUD_RECOGNITION", result.getResult().getFirstChoice().getRecognitionType());
    }

    @Test
    public void combiningTakesTheCloudChoicesExtrasWithoutChangingThem() throws Exception {
        InterpretedRecognition local = new InterpretedRecognition();
        // The local choice leaves both phrases unrecognized, shown as "?", with score 10 and no
        // extras.
        local.addChoice("? ?", "grammar", 10, Arrays.asList(phrase("cmd", false), phrase("contact", false)), null);
        InterpretedRecognition remote = new InterpretedRecognition();
        Data.Dictionary first = new Data.Dictionary();
        first.put("cmd_source", "cloud");
        // There are two remote choices, each recognizing a different phrase and carrying one extra
        // entry: cmd_source in the first, contact_source in the second.
        remote.addChoice("call ?", "grammar", 9, Arrays.asList(phrase("cmd", true), phrase("contact", false)), first);
        Data.Dictionary second = new Data.Dictionary();
        second.put("contact_source", "cloud");
        remote.addChoice("? john", "grammar", 8, Arrays.asList(phrase("cmd", false), phrase("contact", true)), second);

        InterpretedRecognition combined = new HybridRecognitionCombiner().combine(local, remote);

        // The combined first choice carries two extra entries, as many as the two remote choices
        // hold between them.
        assertEquals(2, combined.getFirstChoice().getExtra().getEntries().size());
        // The first remote dictionary still has its single entry, so combining did not write into
        // it.
        assertEquals(1, first.getEntries().size());
    }

    private static InterpretedRecognition.Phrase phrase(String key, boolean recognized) {
        // A recognized phrase's text is its key, and an unrecognized one's is "?"; the two other
        // arguments are left null.
        return new InterpretedRecognition.Phrase(key, recognized ? key : "?", null, null, recognized);
    }
}
