package com.motorola.audiomonitor.uis;

/**
 * Task that passes state 1 to the activity's state callback, if one is set.
 */
class StateOneAltRunnable implements Runnable {

  final AOVVineActivity activity;

  StateOneAltRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * Same effect as StateOneRunnable; skipped when no state callback is set.
   */
  @Override
  public void run() {
    if (activity.talkToMeFragment != null) {
      activity.talkToMeFragment.setIndicatorState(1);
    }
  }
}
