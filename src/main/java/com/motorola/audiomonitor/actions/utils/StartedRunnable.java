/*
 * Cancels the pending no-progress timeout on the worker thread when an utterance of the current
 * engine mode starts.
 */
package com.motorola.audiomonitor.actions.utils;

class StartedRunnable implements Runnable {
    final UtteranceListener listener;
    final String utteranceId;

    StartedRunnable(UtteranceListener listener, String utteranceId) {
        this.listener = listener;
        this.utteranceId = utteranceId;
    }

    @Override
    public void run() {
        // Silence ids count too. Ids from another mode parse to -1 and leave the timeout armed.
        if (listener.parseIndex(utteranceId, "onStart") >= 0) {
            synchronized (listener.speaker.handlerLock) {
                if (listener.speaker.workerHandler != null) {
                    listener.speaker.workerHandler.removeCallbacks(listener.speaker.timeoutTask);
                }
            }
        }
    }
}
