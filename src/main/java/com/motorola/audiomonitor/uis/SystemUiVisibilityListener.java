package com.motorola.audiomonitor.uis;

import android.view.View;

/**
 * Listener that posts a cleanup task when the system UI becomes visible.
 *
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

  final FindActivity activity;

  SystemUiVisibilityListener(FindActivity activity) {
    this.activity = activity;
  }

  @Override public void onSystemUiVisibilityChange(int visibility) {
    // 0 means no system UI flags are set; cleanup is posted, not run inline.
    if (visibility == 0) {
      activity.handler.post(new SystemTouchCleanupRunnable(this));
    }
  }
}
