/*
 * Checks how VoiceCommandParser turns the speech engine's JSON results into commands, by building
 * results in the engine's shape (a rawres object holding hypotheses, each with a start rule and
 * named slots), passing them to parseJsonResult and reading keys from the parser's result field.
 * setUp must initialize TonePlayer and AudioRecognizer before it constructs the parser with a
 * 16000 sample rate, and tearDown releases that parser. Tests that need a different parser release
 * the current one before building another, so tearDown always releases the live instance.
 */
package audio.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.preference.PreferenceManager;

import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.actions.utils.TonePlayer;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import parse.CommandParseException;
import parse.ParseResult;
import parse.Token;
import recognizer.AudioRecognizer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceCommandParserTest {
    private VoiceCommandParser parser;

    @Before
    public void setUp() {
        // TonePlayer and AudioRecognizer are set up first, since the parser built on the next
        // lines depends on both being ready.
        Application app = RuntimeEnvironment.getApplication();
        TonePlayer.init(app);
        AudioRecognizer.initialize(app, true, false, app.getFilesDir().getPath());
        parser = new VoiceCommandParser(app, 16000);
    }

    @After
    public void tearDown() {
        parser.release();
    }

    /** A slot as the engine reports it: its rule name and its first word. */
    private static JSONObject slot(String name, String word) throws JSONException {
        // Each slot holds a single recognized item whose own confidence of 5000 is independent of
        // the hypothesis confidence the tests vary.
        JSONObject token = new JSONObject().put("_orthography", word).put("_conf", 5000);
        // Rule names carry the "grammar#" prefix, so a test slot "name" reaches the parser as
        // "grammar#name".
        return new JSONObject().put("_name", "grammar#" + name).put("_items", new JSONArray().put(token));
    }

    /** The engine's result for one hypothesis of the given start rule. */
    private static JSONObject result(String rule, int conf, JSONObject... slots) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject slot : slots) {
            items.put(slot);
        }
        JSONObject hypothesis = new JSONObject().put("_conf", conf).put("_score", 42)
                .put("_startRule", "grammar#" + rule).put("_items", items);
        // Both flags are "yes", so only the start rule, slots and confidence differ between cases.
        JSONObject rawres = new JSONObject().put("_isInGrammar", "yes").put("_isSpeech", "yes")
                .put("_hypotheses", new JSONArray().put(hypothesis));
        return new JSONObject().put("rawres", rawres);
    }

    private String parse(int conf, JSONObject json, String key) {
        // The result field persists between calls, so it is cleared first; otherwise a rejected
        // parse would still show the previous accepted command.
        parser.result = null;
        parser.parseJsonResult(conf, json);
        // A null return means parseJsonResult stored no result.
        return parser.result == null ? null : parser.result.lookup(key);
    }

    @Test
    public void commandLabelsBecomeCommands() throws Exception {
        // The start rule "notifications" becomes the command, the slot's word is looked up as
        // "name", and the confidence passed in (4000) comes back as the string "4000".
        assertEquals("notifications", parse(4000, result("notifications", 4000, slot("ref_notifications", "what's up")), "command"));
        assertEquals("what's up", parser.result.lookup("name"));
        assertEquals("4000", parser.result.lookup("confidence"));

        // An app-send result carries three slots; only app_name and name are checked, while the
        // unknown_speech slot rides along without being looked up.
        assertEquals("wa_app_send", parse(4000, result("wa_app_send", 4000, slot("app_name", "whatsapp"),
                slot("name", "john"), slot("unknown_speech", "hello there")), "command"));
        assertEquals("whatsapp", parser.result.lookup("app_name"));
        assertEquals("john", parser.result.lookup("name"));
    }

    @Test
    public void callsGoByNameOrByNumber() throws Exception {
        // The start rule "calldial" with a name slot maps to the command "call".
        assertEquals("call", parse(4000, result("calldial", 4000, slot("name", "john")), "command"));
        // The first entry of the result is a Token holding the spoken name.
        Token name = (Token) parser.result.getEntries().get(0);
        assertEquals("john", name.getText());
        // The CHECK_CALL_COMMAND key is present with an empty string as its value, which is
        // different from a null lookup.
        assertEquals("", parser.result.lookup("CHECK_CALL_COMMAND"));

        // The same start rule with a digits slot yields the digits under "telephoneNumber".
        assertEquals("5551234", parse(4000, result("calldial", 4000, slot("digits", "5551234")), "telephoneNumber"));
    }

    @Test
    public void unsureOrMalformedResultsGiveNoCommand() throws Exception {
        // A confidence of 3000 is rejected, while the same result at 4000 is accepted in the test
        // above.
        assertNull(parse(3000, result("calldial", 3000, slot("name", "john")), "command"));
        // Three digits give no command, whereas the seven-digit "5551234" does.
        assertNull(parse(4000, result("calldial", 4000, slot("digits", "123")), "command"));
        // An empty rawres, with no hypotheses, gives no command.
        assertNull(parse(4000, new JSONObject().put("rawres", new JSONObject()), "command"));

        // The engine's callback hands the waiting parse the fallback record instead of nothing.
        new RecognitionCallback(parser).onResult(4000, new JSONObject().put("rawres", new JSONObject()));
        // Through the callback, the same empty rawres produces the command "google" rather than an
        // empty result.
        assertEquals("google", parser.result.lookup("command"));
    }

    @Test
    public void anUnreachableWebRecognizerHearsNothing() {
        // The web speech service is out of reach: nothing listens on port 1.
        Application app = RuntimeEnvironment.getApplication();
        // The gstt_url preference is written before the parser is rebuilt, so the new parser picks
        // up the unreachable address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("gstt_url", "http://127.0.0.1:1/recognize?").commit();
        parser.release();
        parser = new VoiceCommandParser(app, 16000);
        // The connection attempt fails, and recognize returns an empty string instead of throwing.
        assertEquals("", parser.sttEngine.recognize(Collections.singletonList(new ProtectedByteBuffer(3200, 0))));
    }

    @Test
    public void parsingWithoutARecognizerFails() {
        parser.release();
        try {
            // After release, parse throws CommandParseException instead of returning a result.
            parser.parse(new ParseResult(new ArrayList(), 1.0f));
            fail("parsed without a recognizer");
        } catch (CommandParseException expected) {
        }
    }
}
