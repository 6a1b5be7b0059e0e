/*
 * Handles an SCO establishment timeout by giving up audio focus through AudioFocusHelper and then
 * calling the ScoEnabler's resetTrigger.
 */
package bluetooth.headset;

import android.util.Log;

import com.motorola.audiomonitor.AudioFocusHelper;
import com.motorola.audiomonitor.utils.EulaManager;

class ScoTimeoutTask implements Runnable {
  final ScoEnabler manager;

  ScoTimeoutTask(ScoEnabler manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    if (EulaManager.enabled) {
      Log.d(ScoEnabler.TAG, "SCO establishment timeout");
    }
    AudioFocusHelper.abandonAudioFocus(manager.context);
    manager.resetTrigger();
  }
}
