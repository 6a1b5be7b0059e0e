/*
 * Tests ConversationFlow on wa-p.xml under Robolectric. A WhatsApp send record supplies the spoken
 * inputs, and the tests drive the flow through processNext, handleResponse with feedback codes,
 * handleInput and abort. Each step is checked by reading the private currentState through
 * reflection.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.LocaleHolder;
import parse.CommandRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConversationFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocaleHolder.setContext(app);
    }

    /**
     * Builds the record of a WhatsApp send with the given contact name and message text, and calls
     * awaitConfig so the flow's configuration is loaded before a test drives it.
     */
    private ConversationFlow whatsApp(String name, String message) {
        CommandRecord record = new CommandRecord("wa_app_send");
        record.put("app_name", "whatsapp");
        record.put("name", name);
        record.put("filtered_transcript", message);
        ConversationFlow flow = new ConversationFlow("wa-p.xml", new Utterance(record), app);
        flow.awaitConfig();
        return flow;
    }

    /**
     * Reads the private state name by reflection; it is null once the flow has ended, as the
     * confirmation test shows.
     */
    private static String current(ConversationFlow flow) throws Exception {
        Field field = ConversationFlow.class.getDeclaredField("currentState");
        field.setAccessible(true);
        return (String) field.get(flow);
    }

    /**
     * Builds the feedback the flow would get back from the vine service: a code plus the matched
     * texts, which may be none.
     */
    private static VineResult result(FeedbackCode code, String... matches) {
        VineResult result = new VineResult();
        result.setCode(code);
        result.setMatches(new ArrayList<String>(Arrays.asList(matches)));
        return result;
    }

    /** Starts the flow and answers each state in turn with success, count times. */
    private static void succeed(ConversationFlow flow, int count) {
        // processNext enters the first state, and each success moves one state on; per the tests,
        // two successes reach pick and four reach confirm, since a plain success at pick skips
        // choose.
        flow.processNext();
        for (int i = 0; i < count; i++) {
            flow.handleResponse(result(FeedbackCode.CMD_PROCESSED_SUCCESSFULLY));
        }
    }

    @Test
    public void loadsTheFlowWithTheSpokenInputs() {
        ConversationFlow flow = whatsApp("john", "hello");
        ConversationContext config = flow.awaitConfig();
        assertEquals("com.whatsapp", config.getValue());
        assertEquals("john", config.getUserInput("@input/name"));
        assertTrue(flow.states.keySet().containsAll(Arrays.asList("launch", "contact", "pick", "choose",
                "message", "confirm", "send", "finish", "cancelled")));

        // A slot left at its own name counts as not said.
        assertTrue(whatsApp("name", "hello").awaitConfig().isInputEmpty("@input/name"));

        // An unknown flow file yields an empty state map rather than an exception.
        ScxmlParser parser = new ScxmlParser(app);
        parser.load("no-such-flow.xml", new Utterance("x"));
        assertTrue(parser.getStates().isEmpty());
    }

    @Test
    public void feedbackCodesChooseTheNextState() throws Exception {
        ConversationFlow flow = whatsApp("john", "hello");
        succeed(flow, 2);
        assertEquals("pick", current(flow));

        // A view not found keeps the flow at pick instead of moving on.
        flow.handleResponse(result(FeedbackCode.VIEW_ELEMENT_NOT_FOUND));
        assertEquals("pick", current(flow));

        // Several matching contacts move the flow to choose and clear the spoken name, so the
        // user's pick fills it next.
        flow.handleResponse(result(FeedbackCode.MULTIPLE_MATCH_FOUND, "John A", "John B"));
        assertEquals("choose", current(flow));
        assertTrue(flow.awaitConfig().isInputEmpty("@input/name"));

        flow.handleInput("John B");
        assertEquals("John B", flow.awaitConfig().getUserInput("@input/name"));
        flow.handleResponse(result(FeedbackCode.CMD_PROCESSED_SUCCESSFULLY));
        assertEquals("message", current(flow));
    }

    @Test
    public void repliesToTheConfirmationPickTheTransition() throws Exception {
        ConversationFlow yes = whatsApp("john", "hello");
        succeed(yes, 4);
        assertEquals("confirm", current(yes));
        // The reply is given as input and echoed as the match of an EXECUTE_LOCALLY result; "Yes"
        // takes the send transition and "no" takes cancelled.
        yes.handleInput("Yes");
        yes.handleResponse(result(FeedbackCode.EXECUTE_LOCALLY, "Yes"));
        assertEquals("send", current(yes));
        yes.handleResponse(result(FeedbackCode.CMD_PROCESSED_SUCCESSFULLY));
        assertEquals("finish", current(yes));
        // At finish abort has nothing to cancel and returns false; the EXECUTE_LOCALLY result that
        // follows ends the flow, leaving no current state.
        assertFalse(yes.abort());
        yes.handleResponse(result(FeedbackCode.EXECUTE_LOCALLY));
        assertNull(current(yes));

        ConversationFlow no = whatsApp("john", "hello");
        succeed(no, 4);
        no.handleInput("no");
        no.handleResponse(result(FeedbackCode.EXECUTE_LOCALLY, "no"));
        assertEquals("cancelled", current(no));

        ConversationFlow aborted = whatsApp("john", "hello");
        succeed(aborted, 3);
        // Aborting at message, after three successes, returns true and lands in cancelled.
        assertTrue(aborted.abort());
        assertEquals("cancelled", current(aborted));
    }
}
