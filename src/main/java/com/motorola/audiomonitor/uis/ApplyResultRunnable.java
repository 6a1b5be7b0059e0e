package com.motorola.audiomonitor.uis;

/**
 * Task that hands the configured response to the activity.
 *
 */
class ApplyResultRunnable implements Runnable {

  final AOVVineActivity activity;

  ApplyResultRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * The response is read from config when this runs, not when it is posted.
   */
  @Override public void run() {
    activity.handleResponse(activity.config.getResponse());
  }
}
