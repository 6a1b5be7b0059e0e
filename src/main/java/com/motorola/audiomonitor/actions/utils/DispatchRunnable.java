/*
 * Posted task that runs the owner's requestAudio on whichever thread it is posted to.
 */
package com.motorola.audiomonitor.actions.utils;

class DispatchRunnable implements Runnable {
    final VoicePrompter owner;

    DispatchRunnable(VoicePrompter owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.requestAudio();
    }
}
