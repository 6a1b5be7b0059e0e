package app.speech;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Forwards platform recognizer events to the owner's listener under different names: speech start
 * calls onSpeechDetected, audio buffers call onRecognitionError with an amplitude, errors call
 * onError, and RMS changes call onRmsChanged.
 */
class RecognitionCallback implements RecognitionListener {
    final SpeechRecognizerEngine owner;

    /*package*/
    RecognitionCallback(SpeechRecognizerEngine owner) {
        this.owner = owner;
    }
    @Override
    public void onBeginningOfSpeech() {
        owner.listener.onSpeechDetected();
    }
    @Override
    public void onBufferReceived(byte[] audio) {
        owner.listener.onBufferReceived(audio);
        // Uses only the first 16-bit value, read big-endian. Example: bytes 0xFF 0x38 read as -200
        // and give 200. Buffers shorter than 2 bytes throw BufferUnderflowException.
        int amplitude = Math.abs(ByteBuffer.wrap(audio).getShort());
        if (EulaManager.enabled) {
            Log.d(SpeechRecognizerEngine.TAG, "onBufferReceived: " + amplitude);
        }
        owner.listener.onRecognitionError(amplitude);
    }
    @Override
    public void onEndOfSpeech() {
        owner.listener.onEndOfSpeech();
    }
    @Override
    public void onError(int error) {
        Log.e(SpeechRecognizerEngine.TAG, "onError " + error);
        // ERROR_NO_MATCH starts listening again through start(). Any other code is passed to
        // the listener's onError.
        if (error == SpeechRecognizer.ERROR_NO_MATCH) {
            // No match: start listening again.
            owner.start("com.motorola.audiomonitor");
        } else {
            // Forward the error
            owner.listener.onError(error);
        }
    }
    @Override
    public void onEvent(int eventType, Bundle params) {
        // ignored
    }
    @Override
    public void onPartialResults(Bundle results) {
        dispatchResults(results, true);
    }
    @Override
    public void onReadyForSpeech(Bundle params) {
        owner.listener.onRecognitionStarted();
    }
    @Override
    public void onResults(Bundle results) {
        dispatchResults(results, false);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Scale the rms value.
        owner.listener.onRmsChanged(rmsdB * SpeechRecognizerEngine.rmsScale);
    }

    /**
     * The function is used to get the parameters from the bundle results.
     */
    private void dispatchResults(Bundle results, boolean partial) {
        ArrayList recognizedList = null;
        String confidenceScores = "";

        if (results != null) {
            recognizedList =
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (EulaManager.enabled) {
                float[] rawConf = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                // Only the first score is kept, and only while logging is on. Otherwise
                // onResultsReady receives "".
                if(rawConf != null && rawConf.length > 0) {
                    confidenceScores = String.valueOf(rawConf[0]);
                }

                confidenceScores =
                        confidenceScores.toString().replaceAll("^\\[|\\]$", "");
                //print values to log
                Log.d(SpeechRecognizerEngine.TAG, "Got results: " + recognizedList);
                Log.d(SpeechRecognizerEngine.TAG, "--- with confidence: " + confidenceScores);
            }
        }
        // recognizedList is null when results is null or lacks the key, and the listener receives
        // that null.
        if (partial) {
            owner.listener.onPartialResults(recognizedList);
        } else {
            owner.listener.onResults(recognizedList);
        }
        owner.onResultsReady(recognizedList, confidenceScores);
    }
}
