/*
 * Tests CommandDispatcher on its own, with no phone simulation. A VoiceCommand is built from a
 * CommandRecord holding only a command word and a "name" value, then dispatched, and the
 * ActionResult plus the activity or broadcast it produced are checked. TonePlayer is initialised
 * before the dispatcher is constructed. ScriptedHandler lets a test register its own handlers with
 * fixed answers and count how often each one runs.
 */
package app.voice.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.uis.VoiceTips;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import parse.CommandContext;
import parse.CommandRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandDispatcherTest {
    private Application app;
    private CommandDispatcher dispatcher;

    /** A handler that answers with the given results in turn and counts its calls. */
    static class ScriptedHandler implements CommandHandler {
        /**
         * Answers are given in order, one per call. The list must hold at least one result.
         */
        final List<ActionResult> results = new ArrayList<ActionResult>();
        int calls;

        ScriptedHandler(ActionResult... results) {
            for (ActionResult result : results) {
                this.results.add(result);
            }
        }

        @Override
        public ActionResult handle(CommandContext commandContext, VoiceCommand voiceCommand) {
            // calls++ counts this call, and Math.min holds the index at the last result once the
            // script runs out. For (ABORTED_RESTART, NOT_CONSUMED): call 0 gives ABORTED_RESTART,
            // and calls 1, 2 and on give NOT_CONSUMED.
            return results.get(Math.min(calls++, results.size() - 1));
        }

        @Override
        public void stop() {
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TonePlayer.init(app);
        dispatcher = new CommandDispatcher(app);
    }

    private static VoiceCommand command(String command, String name) {
        CommandRecord parsed = new CommandRecord(command);
        parsed.put("name", name);
        // Only the parsed record is filled in; the dispatcher finds its handler from the command
        // word and the name.
        return new VoiceCommand(null, parsed, null, null, null);
    }

    @Test
    public void runsTheHandlerRegisteredForTheCommand() {
        assertEquals(ActionResult.CONSUMED, dispatcher.dispatch(command("help", "help")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceTips.class.getName(), started.getComponent().getClassName());

        // The name "zap a video" is what maps to the video broadcast. Only the most recent
        // broadcast is checked.
        assertEquals(ActionResult.CONSUMED, dispatcher.dispatch(command("zap", "zap a video")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.motorola.audiomonitor.action.ZAP_VIDEO", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void commandsWithoutAHandlerOrAMatchAreNotConsumed() {
        assertEquals(ActionResult.NOT_CONSUMED, dispatcher.dispatch(command("google", null)));
        // A zap command whose name has no match, like a command with no handler, comes back
        // NOT_CONSUMED.
        assertEquals(ActionResult.NOT_CONSUMED, dispatcher.dispatch(command("zap", "zap a song")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void triesHandlersLastRegisteredFirstAndRepeatsARestart() {
        ScriptedHandler first = new ScriptedHandler(ActionResult.CONSUMED);
        ScriptedHandler last = new ScriptedHandler(ActionResult.ABORTED_RESTART, ActionResult.NOT_CONSUMED);
        dispatcher.register("test", first);
        // Two handlers are registered under the same command word, so the order of registration
        // decides which runs first.
        dispatcher.register("test", last);

        // Trace: last runs first and returns ABORTED_RESTART, so it runs again (calls = 2) and
        // returns NOT_CONSUMED. Then first runs once (calls = 1) and its CONSUMED is the result.
        assertEquals(ActionResult.CONSUMED, dispatcher.dispatch(command("test", null)));
        assertEquals(2, last.calls);
        assertEquals(1, first.calls);
    }
}
