/*
 * Marks the grammar as not ready and releases the recognizer; completion reaches releaseListener.
 */
package recognizer;

class VoconReleaseTask
    implements Runnable
{

    final AudioRecognizer engine;

    VoconReleaseTask(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void run()
    {
        engine.grammarReady = false;
        if(engine.recognizer != null)
        {
            engine.recognizer.release(engine.releaseListener);
            // Cleared at once so that cancel and stop tasks find no recognizer.
            engine.recognizer = null;
        }
    }
}
