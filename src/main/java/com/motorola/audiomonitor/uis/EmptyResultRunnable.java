package com.motorola.audiomonitor.uis;

import java.util.ArrayList;

/**
 * Task that delivers an empty result after a timeout.
 */
class EmptyResultRunnable implements Runnable {

  final TimeoutRunnable task;

  EmptyResultRunnable(TimeoutRunnable task) {
    this.task = task;
  }

  /**
   * The result holds one empty string, not zero items, so its size is 1.
   */
  @Override public void run() {
    ArrayList<String> results = new ArrayList<String>();
    results.add("");
    task.activity.onResults(results);
  }
}
