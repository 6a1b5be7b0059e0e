package audio.recognition;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import org.json.JSONObject;

import recognizer.RecogListener;

/**
 * Handles wrapper output by the audio recognizer.
 */
class RecognizerCallback implements RecogListener {
    final AudioRecognizer recognizer;

    /**
     * @param recognizer to receive results
     */
    RecognizerCallback(final AudioRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    /**
     * Response to completed initialization.
     */
    @Override
    public void onStateChanged(final recognizer.AudioRecognizer ok, final boolean state) {
        if (EulaManager.enabled) {
            Log.d(AudioRecognizer.TAG, "onInitComplete");
        }
    }

    /**
     * Records the result and clears the pending flag.
     *
     * @param message describing failure
     */
    @Override
    public void onText(final String message) {
        Log.e(AudioRecognizer.TAG, "Error during audio parsing: " + message);
        boolean atWork;
        // This uses the same handoff as handleResult: pending is cleared and a waiting stop() or
        // cancel() is woken, all under lock.
        synchronized (recognizer.lock) {
            atWork= recognizer.pending;
            recognizer.pending = false;
            recognizer.lock.notify();
        }
        if (atWork) {
            // An error is reported as a null command with -1 for both confidences. This differs
            // from a result with no match, which gives a null command with the parsed or zero
            // confidence.
            recognizer.callback.onResult(null,-1,-1);
        }
    }

    /**
     * Logs the start of speech.
     */
    @Override
    public void onReady() {
        if (EulaManager.enabled) {Log.d(AudioRecognizer.TAG,"start of speech observed");}
    }

    /**
     * Logs the end of speech.
     */
    @Override
    public void onStopped() {
        if (EulaManager.enabled) {Log.d(AudioRecognizer.TAG,"end of speech observed");}
    }

    /**
     * Forwards the parsed result to the recognizer for completion.
     *
     * @param confidence level
     * @param json result to stash
     */
    @Override
    public void onResult(final int confidence, final JSONObject json) {
            if (EulaManager.enabled) {
                Log.d(AudioRecognizer.TAG, "onComplete confidence ->" + confidence + " ---- JSON ->" + json.toString());
            }
            // All result handling, including the pending check and delivery, happens in
            // handleResult.
            recognizer.handleResult(confidence, json);
    }
}
