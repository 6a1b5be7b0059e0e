package audio.recognition;

/**
 * Runs a postponed word list update.
 */
class DelayedUpdateTask implements Runnable {
    final UpdateTask updateTask;

    /**
     * @param updateTask to execute
     */
    DelayedUpdateTask(final UpdateTask updateTask) {
        this.updateTask = updateTask;
    }

    /**
     * Updates the vip list, indicating that the delay has elapsed.
     */
    @Override
    public void run() {
        // Clearing listening first lets the next UpdateTask post a new delay. The list applied is
        // the latest wordList, not the one present when this was posted.
        updateTask.monitor.listening.set(false);
        updateTask.monitor.updateVipList(updateTask.monitor.wordList);
    }
}
