package app.voice.actions;

/**
 * Runs one voice command on the action thread.
 */
class DispatchTask implements Runnable {
    final DeviceStateCheck owner;
    final VoiceCommand voiceCommand;

    DispatchTask(DeviceStateCheck owner, VoiceCommand voiceCommand) {
        this.owner = owner;
        this.voiceCommand = voiceCommand;
    }

    @Override
    public void run() {
        owner.execute(voiceCommand);
    }
}
