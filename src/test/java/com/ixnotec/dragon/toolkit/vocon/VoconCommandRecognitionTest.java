/*
 * Runs local command recognition end to end with the Vocon recognizer under Robolectric.
 * prepareGrammarWithContacts registers languages, has GrammarManager prepare the grammar, feeds it
 * contact names and waits until the "name" and "ref_calldial" slots hold words. recognizeRaw then
 * creates a recognizer, initializes it, loads the grammar, sets the words SaidWords will give,
 * starts recognition in one context and pushes 800 ms of audio. Every listener callback adds its
 * argument to events, and await hands them out oldest first, so each step consumes the event it
 * expects.
 */
package com.ixnotec.dragon.toolkit.vocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import recognizer.CommandType;
import recognizer.GrammarManager;
import recognizer.LanguageMap;
import stubs.SaidWords;

/**
 * The command grammar built as the app builds it (GrammarManager over grammardepot.json,
 * the app's command words and a contact list) is loaded into the local recognizer, and a said
 * command comes back as the engine's n-best result with the command's rule and its slots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoconCommandRecognitionTest {

    private Application app;
    private VoconRecognizer recognizer;
    /**
     * Shared by the listener callbacks and await; synchronizedList makes each add and remove
     * atomic.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

    /** Audio the test pushes in, as a recorder would. */
    static final class PushedAudio extends AudioSource {
        @Override
        public AudioType getAudioType() {
            return AudioType.PCM_16k;
        }

        void speak(int ms) {
            // At 16 samples per ms for 16 kHz, 800 ms gives 12 800 zero samples at timestamp 0.
            // The source is then closed, so no more audio follows.
            handleNewAudio(new AudioChunk(AudioType.PCM_16k, new short[16 * ms], 0));
            handleSourceClosed();
        }
    }

    final class Listener implements VoconRecognizer.InitializeListener, VoconRecognizer.RebuildListener,
            VoconRecognizer.ResultListener {
        @Override
        public void onLoaded(VoconRecognizer r, boolean success) {
            // Each callback queues its argument: a Boolean for loading, the Grammar when a rebuild
            // completes, a VoconResult or a VoconError. Callers cast the result according to the
            // step they wait on.
            events.add(Boolean.valueOf(success));
        }

        @Override
        public void onComplete(Grammar grammar, List<SkippedWord> skipped) {
            events.add(grammar);
        }

        @Override
        public void onResult(VoconResult result) {
            events.add(result);
        }

        @Override
        public void onError(VoconError error) {
            events.add(error);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SaidWords.clear();
    }

    @After
    public void tearDown() {
        // Null when a test fails before recognizeRaw makes a recognizer.
        if (recognizer != null) {
            recognizer.release();
        }
    }

    @Test
    public void saidCallCommandComesBackWithContactSlot() throws Exception {
        Grammar grammar = prepareGrammarWithContacts("Ann Lee", "Bob Stone");

        JSONObject hypothesis = recognize(grammar, CommandType.LOCAL_COMMAND, "call Bob Stone");

        assertEquals("LOCALCOMMAND#calldial", hypothesis.getString("_startRule"));
        // The best hypothesis must name the call rule, score above 3000 and fill both slots, with
        // the command word and the full contact name.
        assertTrue(hypothesis.getInt("_conf") > 3000);
        assertEquals("call", slot(hypothesis, "ref_calldial"));
        assertEquals("Bob Stone", slot(hypothesis, "name"));
    }

    @Test
    public void wordsOutsideTheGrammarGiveTheNoMatchResult() throws Exception {
        Grammar grammar = prepareGrammarWithContacts("Ann Lee");

        VoconResult result = (VoconResult) recognizeRaw(grammar, CommandType.LOCAL_COMMAND, "call Zed Zulu");

        // Words outside the grammar still give a VoconResult, flagged out of grammar and with no
        // choices.
        assertTrue(result.isOutOfGrammar());
        assertEquals(0, result.getChoiceCount());
    }

    @Test
    public void missingContextFailsTheRecognitionWithContextError() throws Exception {
        Grammar grammar = prepareGrammarWithContacts("Ann Lee");
        // No file of this name is prepared, so recognition ends in a VoconError carrying
        // CONTEXT_DEF_ERROR; a result here would fail the cast.
        VoconContext missing = VoconContext.createVoconContext("nosuchcontext.fcf", new ArrayList<String>());

        Object outcome = recognizeRaw(grammar, missing, "call Ann Lee");

        assertEquals(VoconError.Reason.CONTEXT_DEF_ERROR, ((VoconError) outcome).getReasonCode());
    }

    private Grammar prepareGrammarWithContacts(String... names) throws Exception {
        // Languages are registered before the grammar is prepared and before recognizeRaw reads
        // LanguageMap.getCurrentLanguage.
        LanguageMap.registerLanguages();
        Grammar grammar = GrammarManager.prepareGrammar(app, false, true);
        assertNotNull(grammar);
        GrammarManager.refreshContactNames(new ArrayList<String>(Arrays.asList(names)));
        // Polls until the slots hold their words: one per contact for "name", and at least one for
        // "ref_calldial".
        awaitWords(grammar.getDynamicSlotByName("name"), names.length);
        awaitWords(grammar.getDynamicSlotByName("ref_calldial"), 1);
        return grammar;
    }

    private JSONObject recognize(Grammar grammar, CommandType type, String said) throws Exception {
        VoconResult result = (VoconResult) recognizeRaw(grammar, GrammarManager.contextFor(type), said);
        JSONArray hypotheses = result.getChoiceList();
        assertTrue("no hypothesis for " + said, hypotheses.length() > 0);
        return hypotheses.getJSONObject(0);
    }

    private Object recognizeRaw(Grammar grammar, CommandType type, String said) throws Exception {
        return recognizeRaw(grammar, GrammarManager.contextFor(type), said);
    }

    private Object recognizeRaw(Grammar grammar, VoconContext context, String said) throws Exception {
        Listener listener = new Listener();
        // A new recognizer is made on each call and kept in the field so that tearDown releases
        // it.
        recognizer = VoconRecognizer.createVoconRecognizer(new FileManager(app, ".mp3", "vocon", "vocon_state"));
        recognizer.initialize(new VoconConfig(LanguageMap.getCurrentLanguage()), "test", listener);
        // Initialization must report success before the grammar is loaded, and the grammar load
        // must complete before recognition starts.
        assertEquals(Boolean.TRUE, await());
        recognizer.loadGrammar(grammar, listener);
        assertTrue(await() instanceof Grammar);

        // SaidWords is set before any audio is pushed.
        SaidWords.say(said);
        PushedAudio audio = new PushedAudio();
        List contexts = new ArrayList(Collections.singletonList(context));
        // Only the given context is passed, in a mutable list.
        recognizer.startRecognition(audio, contexts, null, null, listener);
        audio.speak(800);
        return await();
    }

    /** Waits for the next listener call, running the main looper meanwhile. */
    private Object await() throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds in all.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer from the recognizer", !events.isEmpty());
        // Removing the head returns events oldest first.
        return events.remove(0);
    }

    /** Waits until the slot's word lists hold at least the given number of words. */
    private void awaitWords(DynamicSlot slot, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // Counts every word action in the slot's lists; finished(false) is called in each
            // round before the count is checked.
            DynamicSlot.WordIterator words = slot.getWords(true);
            int n = 0;
            for (WordAction action = words.getNext(); action != null; action = words.getNext()) {
                n++;
            }
            words.finished(false);
            // Returns once the count is reached; otherwise it sleeps 10 ms and tries again,
            // failing after 500 rounds.
            if (n >= count) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("word list " + slot.getId() + " never filled");
    }

    private static String slot(JSONObject hypothesis, String name) throws Exception {
        JSONArray items = hypothesis.getJSONArray("_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Item names are matched on the part after '#', so any prefix before it is ignored.
            // The slot's first sub-item gives the orthography, and null means no item of that name
            // was found.
            if (item.getString("_name").endsWith("#" + name)) {
                return item.getJSONArray("_items").getJSONObject(0).getString("_orthography");
            }
        }
        return null;
    }
}
