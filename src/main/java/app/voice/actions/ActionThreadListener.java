package app.voice.actions;

/**
 * Told by an {@link ActionThread} when it has finished with a voice command.
 */
public interface ActionThreadListener {
    void onActionCompleted();
}
