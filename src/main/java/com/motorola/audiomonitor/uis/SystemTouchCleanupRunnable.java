package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Task run after a system UI touch; cleans up once the initial toggle is done.
 *
 */
class SystemTouchCleanupRunnable implements Runnable {

  final SystemUiVisibilityListener listener;

  SystemTouchCleanupRunnable(SystemUiVisibilityListener listener) {
    this.listener = listener;
  }

  @Override public void run() {
    // Changes before the countdown passes its first second are ignored; ProgressCountDownTimer
    // sets this flag.
    if (listener.activity.initialToggleDone) {
      if (EulaManager.enabled) {
        Log.d(FindActivity.TAG, "cleanUp: system touch");
      }
      listener.activity.cleanUp();
    } else {
      if (EulaManager.enabled) {
        Log.d(FindActivity.TAG, "initial toggle not done");
      }
    }
  }
}
