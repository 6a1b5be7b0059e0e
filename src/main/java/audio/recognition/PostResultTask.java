package audio.recognition;

import recognizer.AudioRecognizer;

/**
 * Asynchronous speech recognizer work.
 */
class PostResultTask implements Runnable{
    final RecognitionCallback owner;
    final AudioRecognizer result;
    final boolean success;

    /**
     * @param owner of this task
     * @param result to associate
     * @param success flag to pass on
     */
    PostResultTask(final RecognitionCallback owner, final AudioRecognizer result, final boolean success) {
        this.owner = owner;
        this.result = result;
        this.success = success;
    }

    /**
     * Passes the engine back to the monitor.
     */
    @Override
    public void run() {
        // This runs on the monitor's handler thread, so retireRecognizer is always called there,
        // with the engine and flag as the engine reported them.
        owner.monitor.retireRecognizer(result, success);
    }
}
