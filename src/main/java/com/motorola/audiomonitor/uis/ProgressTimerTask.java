package com.motorola.audiomonitor.uis;

import java.util.TimerTask;

/**
 * TimerTask that advances the progress bar by one step each time it runs.
 *
 */
class ProgressTimerTask extends TimerTask {

  final AOVVineActivity activity;

  ProgressTimerTask(AOVVineActivity activity) {
    this.activity = activity;
  }
  /**
   * Post-increment shows the current stage, then advances it: 0 is shown, stage becomes 1.
   */
  @Override public void run()  {
    activity.progressBar.setProgress(activity.stage++);
  }
}
