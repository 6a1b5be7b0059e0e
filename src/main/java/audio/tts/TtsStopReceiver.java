/*
 * Reposts the stop work onto the controller's handler, so silencing runs on the same thread as
 * start and cleanup.
 */
package audio.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsStopReceiver extends BroadcastReceiver {
  final AovTtsController owner;

  TtsStopReceiver(AovTtsController owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    owner.handler.post(new TtsStopRunnable(this));
  }
}
