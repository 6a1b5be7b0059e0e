package app.voice.actions;

import java.util.List;

import parse.CommandContext;

/**
 * Source of the resolved command for one recognition result of a {@link RecognitionThread}. The
 * subclass resolves on the first getParseResult call, not while it is being constructed, since its
 * own fields are set only after this constructor returns.
 */
abstract class RecognitionSource {
    protected String commandResolver;
    protected String contactResolver;
    protected List contacts;
    protected CommandContext parseResult;
    private boolean resolved = false;

    RecognitionSource(RecognitionThread owner) {
    }

    /**
     * Fills parseResult and, for a call, contacts, and names the resolvers that were used.
     */
    protected abstract void resolve();

    public abstract String getStrategy();

    public CommandContext getParseResult() {
        if (!resolved) {
            resolved = true;
            resolve();
        }
        return parseResult;
    }

    public List getContacts() {
        return contacts;
    }

    public String getCommandResolver() {
        return commandResolver;
    }

    public String getContactResolver() {
        return contactResolver;
    }
}
