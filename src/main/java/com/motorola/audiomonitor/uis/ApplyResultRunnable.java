package com.motorola.audiomonitor.uis;

/**
 * Task that hands the prompt's response to the activity on the UI thread.
 *
 */
class ApplyResultRunnable implements Runnable {

  final AOVVineActivity activity;

  ApplyResultRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * The response is the one stored when the prompt returned.
   */
  @Override public void run() {
    activity.applyResponse();
  }
}
