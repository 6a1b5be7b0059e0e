package app.voice.actions;

/**
 * task to reset a work item to start from a clean slate.
 */
class ResetTask implements Runnable {
    final RecognitionThread owner;

    /**
     * instantiate a task to clear state.
     *
     * @param parent is the recognition thread
     */
    ResetTask(RecognitionThread parent) {
        owner = parent;
    }

    @Override
    public void run() {
        // Returns to NONE so processResult ignores the thread until the next parse.
        owner.contacts = null;
        owner.state = ParseState.NONE;
        owner.parseResult = null;
    }
}
