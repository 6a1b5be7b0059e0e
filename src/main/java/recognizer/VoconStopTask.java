/*
 * Stops listening on the current recognizer, if any.
 */
package recognizer;

class VoconStopTask
    implements Runnable
{

    final AudioRecognizer engine;

    VoconStopTask(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void run()
    {
        if(engine.recognizer != null)
            engine.recognizer.stopListening();
        // Runs even when no recognizer exists, so the engine always finishes its stop.
        engine.finishStop();
    }
}
