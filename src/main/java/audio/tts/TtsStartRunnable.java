/*
 * Begins a session on the controller's handler. It first broadcasts the playing state. It then
 * registers the stop receiver for the stop action, accepting only senders that hold the named
 * permission.
 */
package audio.tts;

import android.content.IntentFilter;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class TtsStartRunnable implements Runnable {
  final AovTtsController owner;

  TtsStartRunnable(AovTtsController owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.sendPlaybackState(true);

    final IntentFilter filter = new IntentFilter("com.motorola.audiomonitor.intent.action.ACTION_AOV_TTS_STOP");
    owner.context.registerReceiver(owner.stopReceiver, filter, "com.motorola.audiomonitor.permission.AOV_TTS_PLAY", null);
    if(EulaManager.enabled) Log.d(AovTtsController.logTag, "wave to shut up feature registered broadcast");
  }
}
