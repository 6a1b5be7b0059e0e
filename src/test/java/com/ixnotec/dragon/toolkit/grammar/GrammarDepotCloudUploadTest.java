/*
 * Checks that a grammar depot built from JSON uploads the custom word lists its cloud scenarios
 * name, and that clearing them changes what cloud recognition returns. The depot's only list,
 * contacts, comes from a content manager holding "Ann Lee". Upload and clear callbacks are
 * recorded as "name code" strings in events. cloudHears runs one cloud recognition and returns the
 * first choice's transcription, so the same phrase can be compared before and after the clear.
 */
package com.ixnotec.dragon.toolkit.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.cloudservices.CloudConfig;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.content.SimpleContentManager;
import com.ixnotec.dragon.toolkit.language.Languages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SaidWords;

/** The word lists a grammar's cloud scenarios need, uploaded to and cleared from cloud services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrammarDepotCloudUploadTest {
    /**
     * One eng-USA grammar whose dictate scenario sends NVC_ASR_CMD with a custom "contacts" word
     * list in the names category, plus a one-slot local grammar and a context with no slots.
     * org.json's lenient parser accepts the single quotes.
     */
    private static final String DEPOT = "{'grammars': [{'language': 'eng-USA', 'scenarios': {"
            + "'dictate': {'name': 'dictate', 'cmd': {'command': 'NVC_ASR_CMD',"
            + " 'wordlists': [{'id': 'contacts', 'type': 'custom', 'category': 'names'}]}}},"
            + " 'elvis_grammar': {'slots': [{'id': 'commands'}], 'constraints': [{'id': 'commands',"
            + "   'from': ['_CONSTRAINT_CLASS_START', 'commands'], 'to': ['commands', '_CONSTRAINT_CLASS_END'], 'pen': [0, 0]}]},"
            + " 'vocon_grammar': {'contexts': [{'id': 'local.fcf', 'slotids': []}], 'dynmslot': []}}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private final CloudServices services = CloudServices.createCloudServices(app,
            new CloudConfig("upload-test", AudioType.SPEEX_WB, AudioType.SPEEX_WB));
    /**
     * Set by the recognition listener to the "trans" string of choice 0.
     */
    private String heard;

    private final GrammarUploadListener uploads = new GrammarUploadListener() {
        public void onComplete(String name, int code) {
            events.add(name + " " + code);
        }
    };

    @After
    public void tearDown() {
        SaidWords.clear();
    }

    private void runUntil(String event) throws Exception {
        // Up to 200 rounds of running the main looper and sleeping 10 ms, about 2 s of waiting; no
        // audio is fed here.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    /** What the cloud makes of the words said, to the end of an audio stream. */
    private String cloudHears(String words) throws Exception {
        SaidWords.say(words);
        // The source never supplies any chunks; its type only has to match the SPEEX_WB audio type
        // set in the cloud config.
        AudioSource silence = new AudioSource() {
            @Override
            public AudioType getAudioType() {
                return AudioType.SPEEX_WB;
            }
        };
        // Removing the previous "heard" makes runUntil wait for this recognition rather than
        // return at once on an earlier one. remove drops a single entry, which is enough because
        // each call clears its own entry before the next.
        events.remove("heard");
        CloudRecognizer recognizer = new CloudRecognizer(services);
        recognizer.startRecognition(null, silence, new CloudRecognizer.Listener() {
            public void onResult(CloudRecognitionResult result) {
                // The reply is read as choices[0].trans; a reply without that path would throw
                // inside the listener.
                heard = result.getDictionary().getSequence("choices").getDictionary(0).getString("trans").value;
                events.add("heard");
            }

            public void onError(CloudRecognitionError error) {
                events.add("not heard");
            }
        });
        // Called right after startRecognition, while the source has still delivered no audio.
        recognizer.processResult();
        runUntil("heard");
        return heard;
    }

    @Test
    public void uploadedContactsAreRecognizedInTheCloudUntilCleared() throws Exception {
        FileManager files = new FileManager(app, "upload");
        GrammarDepot depot = GrammarDepot.createFromJSON(new JSONObject(DEPOT), files,
                new GrammarDepot.ContentManagerEntry("contacts",
                        new SimpleContentManager("contacts", files, false, false, app, new Word("Ann Lee"))));
        depot.setLanguage(Languages.UNITED_STATES_ENGLISH);

        // Uploading every list reports under the name "all"; code 0 is the success being waited
        // for.
        depot.uploadServerWordLists(services, uploads);
        runUntil("all 0");
        // A single upload of contacts is issued and then immediately followed by another upload of
        // all lists, without waiting in between.
        depot.uploadServerWordList("contacts", services, false, uploads);
        depot.uploadServerWordLists(services, uploads);
        runUntil("contacts 0");
        // The callback right after the first "all 0" must be named "unknown" with code 4.
        assertEquals("unknown 4", events.get(1));
        // Once uploaded, the cloud returns the contact with the word list's capitalization, "Ann
        // Lee".
        assertEquals("text Ann Lee now", cloudHears("text ann lee now"));

        // Clearing events means the next "all 0" wait matches the clear and not the earlier
        // upload.
        events.clear();
        depot.clearServerWordLists(services, uploads);
        runUntil("all 0");
        // After the lists are cleared, the same phrase comes back in lower case, exactly as it was
        // said.
        assertEquals("text ann lee now", cloudHears("text ann lee now"));
    }
}
