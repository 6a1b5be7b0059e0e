/*
 * Runnable that cancels the engine's current recognition and does nothing when no recognizer
 * exists.
 */
package recognizer;

class VoconCancelTask
    implements Runnable
{

    final AudioRecognizer engine;

    VoconCancelTask(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void run()
    {
        if(engine.recognizer != null)
            engine.recognizer.cancelRecognition();
    }
}
