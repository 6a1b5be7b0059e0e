/*
 * Starts listening with the owner's intent on the thread that runs it, first rebuilding the
 * recognizer and reattaching the owner's callback when destroy has cleared it.
 */
package app.speech;

import android.content.Intent;
import android.speech.SpeechRecognizer;

class StartListeningRunnable implements Runnable {
    final SpeechRecognizerEngine owner;
    final Intent intent;

    /*package*/
    StartListeningRunnable(SpeechRecognizerEngine owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }
    @Override
    public void run() {
        if (owner.recognizer != null) {
            owner.recognizer.startListening(intent);
        } else {
            owner.recognizer = SpeechRecognizer.createSpeechRecognizer(owner.context);
            owner.recognizer.setRecognitionListener(owner.callback);
            owner.recognizer.startListening(intent);
        }
    }
}
