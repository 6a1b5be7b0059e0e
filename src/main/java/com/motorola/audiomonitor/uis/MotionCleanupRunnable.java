package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Task that cleans up the activity after motion was detected.
 *
 */
class MotionCleanupRunnable implements Runnable {

  final MotionDetectedListener listener;

  MotionCleanupRunnable(MotionDetectedListener listener) {
    this.listener = listener;
  }

  /**
   * No guard here: each posted instance calls cleanUp once when it runs.
   */
  @Override public void run() {
    if (EulaManager.enabled) {
      Log.d(FindActivity.TAG, "cleanUp: onMotionDetected");
    }
    listener.activity.cleanUp();
  }
}
