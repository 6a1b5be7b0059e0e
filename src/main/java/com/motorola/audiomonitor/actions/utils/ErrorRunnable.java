/*
 * Handles an engine error on the worker thread by retrying once on embedded synthesis, or else
 * ending the request.
 */
package com.motorola.audiomonitor.actions.utils;

class ErrorRunnable implements Runnable {
    final UtteranceListener listener;
    final String utteranceId;

    ErrorRunnable(UtteranceListener listener, String utteranceId) {
        this.listener = listener;
        this.utteranceId = utteranceId;
    }

    @Override
    public void run() {
        int index = listener.parseIndex(utteranceId, "onError");
        if (index >= 0) {
            // retry once from the failed utterance, which switches to embedded TTS
            if (!listener.speaker.embeddedReady && !listener.speaker.fallbackUsed && listener.speaker.tts != null) {
                listener.speaker.fallbackUsed = true;
                listener.speaker.tts.stop();
                // Speech ids are index+1 and silence ids are index+101, so this gives the 0-based
                // resume position. Id 3 becomes 2, and silence id 103 becomes 102 and then 2,
                // where SpeakSegmentRunnable starts with no leading pause.
                if (--index > 100) {
                    index -= 100;
                }
                listener.speaker.postSpeakFrom(index);
            } else {
                // Reporting utteranceCount makes handleProgress treat the request as complete and
                // clean up.
                listener.speaker.handleProgress(listener.speaker.utteranceCount);
            }
        }
    }
}
