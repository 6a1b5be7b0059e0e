/*
 * Turns a finished-utterance id into a progress index on the speaker's worker thread and reports
 * it.
 */
package com.motorola.audiomonitor.actions.utils;

class DoneRunnable implements Runnable {
    final UtteranceListener listener;
    final String utteranceId;

    DoneRunnable(UtteranceListener listener, String utteranceId) {
        this.listener = listener;
        this.utteranceId = utteranceId;
    }

    @Override
    public void run() {
        int index = listener.parseIndex(utteranceId, "onDone ");
        // Ids from another engine mode parse to -1 and are skipped. Silence ids above 100 still
        // reach handleProgress, which drops them.
        if (index >= 0) {
            listener.speaker.fallbackUsed = false; // reset once an utterance is delivered
            listener.speaker.handleProgress(index);
        }
    }
}
