package app.speech;

import java.util.ArrayList;

/**
 * Callbacks a helper sends to its caller: audio, confidence, partial and final results, and
 * lifecycle events.
 */
public interface SttListener
{
    public abstract void onAudio(byte abyte0[]);

    public abstract void onConfidence(float f);

    public abstract void onCancel();

    public abstract void onError(int i);

    public abstract void onPartialResults(ArrayList arraylist);

    public abstract void onResults(ArrayList arraylist);

    public abstract void onSpeechStart();

    public abstract void onSpeechEnd();

    public abstract void onProgress(int i);
}
