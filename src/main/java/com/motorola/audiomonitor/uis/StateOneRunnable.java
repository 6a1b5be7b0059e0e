package com.motorola.audiomonitor.uis;

/**
 * Task that passes state 1 to the activity's state callback, if one is set.
 */
class StateOneRunnable implements Runnable {

  final AOVVineActivity activity;

  StateOneRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * Does nothing when no state callback is set; otherwise reports state 1.
   */
  @Override
  public void run() {
    if (activity.talkToMeFragment != null) {
      activity.talkToMeFragment.setIndicatorState(1);
    }
  }
}
