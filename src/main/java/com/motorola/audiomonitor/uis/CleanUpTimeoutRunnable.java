/*
 * Runs the activity's cleanup when the response timeout fires, logging the reason first.
 */
package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Cleans up the activity when the response times out.
 *
 */
class CleanUpTimeoutRunnable implements Runnable {

  final FindActivity activity;

  CleanUpTimeoutRunnable(FindActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    // The log line is written only while EulaManager.enabled is set; cleanup runs either way.
    if (EulaManager.enabled) {
      Log.d(FindActivity.TAG, "cleanUp: TIMEOUT_RESPONSE");
    }
    activity.cleanUp();
  }
}
