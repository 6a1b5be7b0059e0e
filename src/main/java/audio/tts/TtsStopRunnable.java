/*
 * Silences audio for the owning controller and marks the stop as externally initiated for the
 * final stopped-state broadcast. It then notifies any listener.
 */
package audio.tts;

class TtsStopRunnable implements Runnable {
  final TtsStopReceiver receiver;

  TtsStopRunnable(TtsStopReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    receiver.owner.silence();
    receiver.owner.externalInitiated = true;
    if ((receiver.owner.listener != null))
      receiver.owner.listener.onSilenced();
  }
}
