/*
 * Forwards speech events and, on end of speech, stops local listening and releases the pipes
 * before telling the listener. It does not consult any RecognitionState, so every end-of-speech
 * call repeats these steps.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;

final class PipeStopListener
    implements SpeechDetectionListener
{
    final HybridRecognizer2 recognizer;
    final HybridRecognizerListener listener;

    PipeStopListener(HybridRecognizer2 recognizer, HybridRecognizerListener listener)
    {
        this.recognizer = recognizer;
        this.listener = listener;
    }

    public final void onStartOfSpeech()
    {
        listener.onStartOfSpeech();
    }

    public final void onEndOfSpeech()
    {
        // Listening stops before the pipes are released, and only then is the listener told.
        recognizer.voconRecognizer.stopListening();
        recognizer.releasePipes();
        listener.onEndOfSpeech();
    }
}
