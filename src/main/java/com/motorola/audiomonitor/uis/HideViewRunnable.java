package com.motorola.audiomonitor.uis;

import android.view.View;

/**
 * Task that hides the activity's prompt view.
 */
class HideViewRunnable implements Runnable {

  final AOVVineActivity activity;

  HideViewRunnable(AOVVineActivity activity) {
    this.activity = activity;
  }

  /**
   * GONE rather than INVISIBLE, so the view takes no layout space.
   */
  @Override public void run() {
    activity.getPromptView().setVisibility(View.GONE);
  }
}
