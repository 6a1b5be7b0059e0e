/*
 * Forwards speech events and, on end of speech, stops local listening, releases the pipes and
 * notifies the listener. No session state is checked, so each end-of-speech call runs all three
 * steps.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;

final class SpeechStopListener
    implements SpeechDetectionListener
{
    final HybridRecognizer2 recognizer;
    final HybridRecognizerListener listener;

    SpeechStopListener(HybridRecognizer2 recognizer, HybridRecognizerListener listener)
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
        // The order is to stop listening, then release the pipes, then notify.
        recognizer.voconRecognizer.stopListening();
        recognizer.releasePipes();
        listener.onEndOfSpeech();
    }
}
