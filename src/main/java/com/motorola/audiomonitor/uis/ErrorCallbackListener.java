/*
 * Pauses the error screen's countdown while speech plays, and resumes it from the saved remaining
 * time when speech ends or fails.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.actions.utils.SpeechEventListener;

class ErrorCallbackListener implements SpeechEventListener {

  final AOVErrorActivity activity;

  ErrorCallbackListener(AOVErrorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {
    // A null timer means the countdown has already finished, so neither pausing nor resuming takes
    // place.
    if (activity.countDownTimer != null) {
      activity.countDownTimer.cancel();
    }
  }

  @Override
  public void onDone() {
    if (activity.countDownTimer != null) {
      // resume the countdown
      activity.startCountdown(activity.remainingMs);
    }
  }

  @Override
  public void onError() {
    if (activity.countDownTimer != null) {
      // resume the countdown
      activity.startCountdown(activity.remainingMs);
    }
  }
}
