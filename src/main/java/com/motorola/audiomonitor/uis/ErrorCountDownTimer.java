/*
 * Drives the error screen's progress bar and closes the activity when time runs out. remainingMs
 * is stored on each tick so that a paused countdown can restart from it.
 */
package com.motorola.audiomonitor.uis;

import android.os.CountDownTimer;

class ErrorCountDownTimer extends CountDownTimer {

  final AOVErrorActivity activity;

  ErrorCountDownTimer(AOVErrorActivity activity, final long millisInFuture,
      final long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(final long millisUntilFinished) {
    activity.remainingMs = millisUntilFinished;
    // Progress assumes a 5000 ms total: with 3000 ms left, the bar is at 100 * 2000 / 5000 = 40.
    final int progress = (int) (100L * (5000L - millisUntilFinished) / 5000L);
    if (!activity.isFinishing()) {
      activity.progressView.setProgress(progress);
    }
  }

  @Override
  public void onFinish() {
    activity.remainingMs = 0;
    // Clearing the timer tells ErrorCallbackListener not to resume it.
    activity.countDownTimer = null;
    if (!activity.isFinishing()) {
      activity.progressView.setProgress(100);
    }
    activity.finish();
  }
}
