/*
 * Destroys the owner's recognizer when run and clears the field, so a later start builds a fresh
 * one.
 */
package app.speech;

class DestroyRunnable implements Runnable {
    final SpeechRecognizerEngine owner;

    /*package*/
    DestroyRunnable(SpeechRecognizerEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.recognizer != null) {
            owner.recognizer.destroy();
            owner.clearRecognizer();
        }
    }
}
