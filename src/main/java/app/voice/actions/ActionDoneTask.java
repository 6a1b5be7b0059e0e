package app.voice.actions;

/**
 * Tells the action thread's listener, on the main looper, that a command is done.
 */
class ActionDoneTask implements Runnable {
    final DeviceStateCheck owner;

    ActionDoneTask(DeviceStateCheck owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.notifyListener();
    }
}
