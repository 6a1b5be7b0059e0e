package com.motorola.audiomonitor.uis;

/**
 * Task that passes state 3 to the activity's state callback, if one is set.
 */
class StateThreeRunnable implements Runnable {

  final AOVVineActivity activity;

  StateThreeRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * Skipped when no state callback is set; otherwise reports state 3.
   */
  @Override
  public void run() {
    if (activity.talkToMeFragment != null) {
      activity.talkToMeFragment.setIndicatorState(3);
    }
  }
}
