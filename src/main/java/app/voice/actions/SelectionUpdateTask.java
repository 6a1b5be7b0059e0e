package app.voice.actions;

/**
 * task to send the selected notification to the prompt dialog.
 */
class SelectionUpdateTask implements Runnable {
    final int remaining;
    final int index;
    final WhatsUpListener owner;

    /**
     * instantiate an update task for the current selection.
     *
     * @param parent is the progress listener
     * @param left is the progress position; nothing is sent unless it is positive
     * @param value is the index of the selected notification
     */
    SelectionUpdateTask(WhatsUpListener parent, int left, int value) {
        owner = parent;
        remaining = left;
        index = value;
    }

    @Override
    public void run() {
        // Index -1 or an out-of-range index sends nothing; the list is read when the task runs.
        if (remaining > 0 && index >= 0 && index < owner.owner.notifications.size()) {
            owner.owner.session.sendPayload(owner.owner.notifications.get(index));
        }
    }
}
