/*
 * Countdown that turns the time elapsed into the activity's microphone progress and ends the
 * session by cleaning up.
 */
package com.motorola.audiomonitor.uis;

import android.os.CountDownTimer;

/**
 * Countdown that updates the microphone progress and cleans up when it ends.
 *
 */
class ProgressCountDownTimer extends CountDownTimer {

  final FindActivity activity;

  ProgressCountDownTimer(FindActivity activity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override public void onTick(long msecsLeft){
    // Elapsed time assumes a 120000 ms total: with 90000 ms left, ms is 30000 and progress is 25.
    long ms = 120000L - msecsLeft;
    int progress =  (int) (100 * ms / 120000L);
    if (!activity.isFinishing()) {
      activity.micFragment.setProgress(progress);
      // The initial toggle is marked done once more than one second has passed.
      if (!activity.initialToggleDone && ms > 1000) {
        activity.initialToggleDone = true;
      }
    }
  }

  @Override public void onFinish(){
    // Clears the activity's reference to this timer, since a finished timer cannot be reused.
    activity.timeoutTimer = null;
    if(!activity.isFinishing()) {
      activity.micFragment.setProgress(100);
    }
    // Cleanup runs even when the activity is already finishing.
    activity.cleanUp();
  }
}
