/*
 * Ends a session on the controller's handler. It unregisters the stop receiver and broadcasts the
 * stopped state along with the external flag. It restores volumes only if they were silenced, then
 * drops the listener. Last, it clears any pending posts and nulls the handler.
 */
package audio.tts;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class TtsCleanupRunnable implements Runnable {
  final AovTtsController owner;

  TtsCleanupRunnable(AovTtsController owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if(EulaManager.enabled) Log.d(AovTtsController.logTag, "entered clean up");
    owner.unregisterStopReceiver();
    owner.sendPlaybackState(false);
    if (owner.volumeSilencer != null) {
      if (owner.silenced) owner.volumeSilencer.restore();
      owner.silenced = false;
    }
    owner.setListener(null);
    if(EulaManager.enabled) Log.d(AovTtsController.logTag, "entered done");
    owner.handler.removeCallbacksAndMessages(null);
    owner.handler = null;
    if(EulaManager.enabled) Log.d(AovTtsController.logTag, "wave to shut up feature cleaned up, handler null");

  }
}
