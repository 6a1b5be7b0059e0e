/*
 * Forwards Elvis speech-start and speech-end events to the caller in constrained sessions. At end
 * of speech it also stops Elvis listening and releases the shared pipes, leaving elvisPending set
 * until ElvisHybridResultListener gets the result.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;

final class ElvisHybridSpeechListener implements SpeechDetectionListener {
    final HybridRecognizerListener listener;
    final ElvisHybridRecognizer recognizer;

    ElvisHybridSpeechListener(ElvisHybridRecognizer recognizer, HybridRecognizerListener listener) {
        this.recognizer = recognizer;
        this.listener = listener;
    }

    public final void onStartOfSpeech() {
        this.listener.onStartOfSpeech();
    }

    public final void onEndOfSpeech() {
        this.recognizer.elvisRecognizer.stopListening();
        this.recognizer.releasePipes();
        this.listener.onEndOfSpeech();
    }
}
