package app.speech;

import java.util.ArrayList;

/**
 * Callbacks a helper sends to its caller: audio, confidence, partial and final results, and
 * lifecycle events.
 */
public interface SttListener
{
    public abstract void onBufferReceived(byte abyte0[]);

    public abstract void onRmsChanged(float f);

    public abstract void onSpeechDetected();

    public abstract void onRecognitionError(int i);

    public abstract void onPartialResults(ArrayList<String> arraylist);

    public abstract void onResults(ArrayList<String> arraylist);

    public abstract void onRecognitionSuccess(ArrayList<String> arraylist);

    public abstract void onRecognitionStarted();

    public abstract void onEndOfSpeech();

    public abstract void onError(int i);
}
