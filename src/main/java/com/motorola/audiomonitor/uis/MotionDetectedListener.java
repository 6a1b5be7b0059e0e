package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.actions.utils.AudioAction;

/**
 * Handle a detection of motion by cleaning up one second later.
 *
 */
class MotionDetectedListener implements AudioAction {

  final FindActivity activity;

  MotionDetectedListener(FindActivity activity) {
    this.activity = activity;
  }

  @Override public void execute() {
    // Cleanup is delayed 1000 ms on the handler instead of running right away.
    activity.handler.postDelayed(new MotionCleanupRunnable(this), 1000L);
  }
}
