/*
 * Cancels the owner's recognizer when run, doing nothing if destroy has already cleared it.
 */
package app.speech;

class CancelRunnable implements Runnable {
    final SpeechRecognizerEngine owner;

    /*package*/
    CancelRunnable(SpeechRecognizerEngine owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if (owner.recognizer != null) {
            owner.recognizer.cancel();
        }
    }
}
