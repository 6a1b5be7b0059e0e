/*
 * Runnable that only restarts recognition on its recognizer, without feeding any audio.
 */
package recognizer;

class ResetTask implements Runnable {
    final AudioRecognizer recognizer;

    ResetTask(AudioRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public void run() {
        this.recognizer.startRecognition();
    }
}
