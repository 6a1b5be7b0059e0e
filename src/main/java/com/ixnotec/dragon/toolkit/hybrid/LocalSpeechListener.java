/*
 * Forwards start of speech to the hybrid listener. On end of speech during an active session, it
 * stops local listening, releases the pipes, notifies the listener and asks any open cloud leg to
 * process what it has. The listening flag makes the end-of-speech handling run at most once per
 * session.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.util.Logger;

final class LocalSpeechListener
    implements SpeechDetectionListener
{
    final HybridRecognizer2 recognizer;
    final HybridRecognizerListener listener;
    final RecognitionState state;

    LocalSpeechListener(HybridRecognizer2 recognizer, HybridRecognizerListener listener, RecognitionState state)
    {
        
        this.recognizer = recognizer;
        this.listener = listener;
        this.state = state;
    }

    public final void onStartOfSpeech()
    {
        listener.onStartOfSpeech();
    }

    public final void onEndOfSpeech()
    {
        // A repeated end-of-speech, or one after a result or error ended listening, is logged and
        // ignored.
        if(!state.listening) {
            Logger.error(recognizer, "Got unexpected Vocon end-of-speech");
            return;
        }
        state.listening = false;
        recognizer.voconRecognizer.stopListening();
        recognizer.releasePipes();
        listener.onEndOfSpeech();
        // Audio input is over, so an open cloud leg can produce its result.
        if(state.cloudRecognizer != null)
            state.cloudRecognizer.processResult();
    }
}
