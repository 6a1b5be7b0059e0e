/*
 * Carries one recognized voice command through its handlers: the captured audio matches, the parse
 * result, the candidate actions and the prompting session. Handlers do not reach the session
 * directly; they call dispatch, which forwards the prompt type, timeout, on-screen trigger and
 * pre-prompt lines to the session and returns the user's response.
 */
package app.voice.actions;

import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.actions.utils.VoiceTrigger;
import com.motorola.audiomonitor.pluginservice.PluginSession;

import parse.CommandContext;

import java.io.Serializable;
import java.util.List;

public final class VoiceCommand implements Serializable {
    private final List actions;
    private final List matches;
    private final VoicePrompter session;
    private final CommandContext parsed;
    private final PluginSession plugin;

    /**
     * Stores every argument as given; dispatch and isUnlockBlocked call into the session, so both
     * need it non-null.
     */
    public VoiceCommand(List matches, CommandContext parsed, VoicePrompter session, List actions, PluginSession plugin) {
        this.matches = matches;
        this.session = session;
        this.parsed = parsed;
        this.actions = actions;
        this.plugin = plugin;
    }

    public List getMatches() {
        return this.matches;
    }

    public CommandContext getParsed() {
        return this.parsed;
    }

    public List getActions() {
        return this.actions;
    }

    public ResponseType dispatch(PromptType type, long timeoutMillis, VoiceTrigger trigger, List preprompts, ProgressCallback callback) {
        return this.session.prompt(type, timeoutMillis, trigger, preprompts, callback);
    }

    /**
     * Same prompt with the progress callback passed as null.
     */
    public ResponseType dispatch(PromptType type, long timeoutMillis, VoiceTrigger trigger, List preprompts) {
        return dispatch(type, timeoutMillis, trigger, preprompts, null);
    }

    /**
     * An unlock for this command is refused once its session was aborted.
     */
    public boolean isUnlockBlocked() {
        return this.session.isAborted();
    }
}
