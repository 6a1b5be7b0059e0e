package com.motorola.audiomonitor.uis;

/**
 * Callback with a single completion notification.
 */
public interface ActionCallback {

  /**
   * Called once when the action has finished; no result value is passed.
   */
  void onComplete();
}
