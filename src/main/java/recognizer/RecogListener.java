/*
 * Callbacks through which a recognizer reports readiness, state changes, text, results and
 * stopping.
 */
package recognizer;

import org.json.JSONObject;

public interface RecogListener {
    void onReady();

    void onResult(int resultCode, JSONObject result);

    void onStateChanged(AudioRecognizer recognizer, boolean state);

    void onStopped();

    void onText(String text);
}
