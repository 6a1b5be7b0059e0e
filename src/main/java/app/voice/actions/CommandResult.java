/*
 * Serializable snapshot of a handled command: the parsed "command" value (null when there is no
 * parse), its action list and an optional payload, which the one-argument constructor leaves null.
 */
package app.voice.actions;

import java.io.Serializable;
import java.util.List;

public final class CommandResult implements Serializable {
    private final List actions;
    private final String command;
    private final Object data;

    public CommandResult(VoiceCommand action, Object data) {
        this.command = action.getParsed() != null ? action.getParsed().lookup("command") : null;
        this.actions = action.getActions();
        this.data = data;
    }

    public CommandResult(VoiceCommand action) {
        this(action, null);
    }

    public Object getData() {
        return this.data;
    }

    public List getActions() {
        return this.actions;
    }

    public String getCommand() {
        return this.command;
    }
}
