package com.motorola.audiomonitor.actions.utils;

/**
 * Posted task that stops the owner's spotter when it runs.
 */
class PollRunnable implements Runnable {
    final VoicePrompter owner;

    PollRunnable(VoicePrompter owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.stopSpotter();
    }
}
