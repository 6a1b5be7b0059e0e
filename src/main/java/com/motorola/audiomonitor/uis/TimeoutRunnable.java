package com.motorola.audiomonitor.uis;

/**
 * Task run when the voice action times out. It stops listening, posts an empty result on the
 * UI thread and counts the attempt.
 */
class TimeoutRunnable implements Runnable {

  final AOVVineActivity activity;

  TimeoutRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * Listening stops before the empty result is posted; every timeout adds one attempt.
   */
  @Override public void run() {
    activity.logDebug("action timeout");
    activity.stopRecognizer();
    activity.runOnUiThread(new EmptyResultRunnable(this));
    activity.speakAttempts++;
  }
}
