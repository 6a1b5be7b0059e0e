/*
 * Builds grammar depots from a JSON template whose grammar language is filled in with
 * String.format. SimpleContentManager entries supply the word lists by name. One test checks that
 * the "name" list reaches the dynamic slot with that id and that the local scenario resolves its
 * context. It also checks that switching to a language the depot has no grammar for is refused and
 * leaves the current language unchanged. The other test checks that an unknown language code and a
 * word list no slot uses are each refused with a message naming the offending value.
 */
package com.ixnotec.dragon.toolkit.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.content.SimpleContentManager;
import com.ixnotec.dragon.toolkit.language.Languages;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Loading a grammar depot from its JSON description, as the command recognizer's grammar is
 * loaded: word lists go to the slots that name them, and a description that doesn't fit its
 * word lists or languages is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrammarDepotTest {

    /**
     * The %s placeholder is the grammar's language code. The dynamic slot "name" is what a manager
     * named "name" must match.
     */
    private static final String DEPOT = "{'grammars': [{'language': '%s',"
            + " 'scenarios': {'local': {'name': 'local', 'contexts': [{'id': 'local.fcf', 'slotids': ['name']}]}},"
            + " 'elvis_grammar': {'slots': [{'id': 'commands'}], 'constraints': [{'id': 'commands',"
            + "   'from': ['_CONSTRAINT_CLASS_START', 'commands'], 'to': ['commands', '_CONSTRAINT_CLASS_END'], 'pen': [0, 0]}]},"
            + " 'vocon_grammar': {'contexts': [{'id': 'local.fcf', 'slotids': ['name']}],"
            + "   'dynmslot': [{'id': 'name', 'domain': 'name', 'rebuildmode': 2, 'words': []}]}}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final FileManager files = new FileManager(app, "lists");

    private GrammarDepot.ContentManagerEntry manager(String name) {
        // The name both keys the entry and names the list; every manager holds the single word
        // "Ann Lee".
        return new GrammarDepot.ContentManagerEntry(name,
                new SimpleContentManager(name, files, false, true, app, new Word("Ann Lee")));
    }

    @Test
    public void slotsGetTheirWordListsAndScenariosTheirContexts() throws Exception {
        GrammarDepot depot = GrammarDepot.createFromJSON(new JSONObject(String.format(DEPOT, "eng-USA")), files,
                manager("name"));
        depot.setLanguage(Languages.UNITED_STATES_ENGLISH);

        assertTrue(depot.getVoconGrammar().getDynamicSlotByName("name").hasWordList());
        assertEquals("local.fcf", depot.getScenario("local").getVoconContext().getId());
        try {
            // The depot holds only an eng-USA grammar, so British English has none to switch to.
            depot.setLanguage(Languages.BRITISH_ENGLISH);
            fail("a language without grammar was accepted");
        } catch (IllegalArgumentException expected) {
            // The refused switch must leave United States English as the current language.
            assertEquals(Languages.UNITED_STATES_ENGLISH, depot.getLanguage());
        }
    }

    @Test
    public void unknownLanguageAndUnusedWordListAreRefused() throws Exception {
        try {
            // An unrecognized language code fails during parsing with a JSONException whose
            // message contains the code.
            GrammarDepot.createFromJSON(new JSONObject(String.format(DEPOT, "zzz-ZZZ")), files, manager("name"));
            fail("an unknown language was accepted");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage().contains("zzz-ZZZ"));
        }
        try {
            // The extra "songs" list matches no dynamic slot, so creation fails with an
            // IllegalArgumentException whose message ends in that name.
            GrammarDepot.createFromJSON(new JSONObject(String.format(DEPOT, "eng-USA")), files, manager("name"),
                    manager("songs"));
            fail("a word list no grammar uses was accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().endsWith("songs"));
        }
    }
}
