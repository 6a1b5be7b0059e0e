/*
 * Callbacks an STT helper uses to report raw audio buffers, level changes, start and end of
 * speech, partial and final results, and error codes.
 */
package app.speech;

import java.util.ArrayList;

public interface SttListener
{
    public abstract void onBufferReceived(byte buffer[]);

    public abstract void onRmsChanged(float rmsDb);

    public abstract void onSpeechDetected();

    public abstract void onRecognitionError(int errorCode);

    public abstract void onPartialResults(ArrayList<String> hints);

    public abstract void onResults(ArrayList<String> results);

    public abstract void onRecognitionSuccess(ArrayList<String> results);

    public abstract void onRecognitionStarted();

    public abstract void onEndOfSpeech();

    public abstract void onError(int error);
}
