package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

/**
 * Listener which closes the activity with a cross-fade transition on click.
 *
 */
class CloseClickListener implements View.OnClickListener {

  final BtTriggerNagActivity activity;

  CloseClickListener(BtTriggerNagActivity activity) {
    this.activity = activity;
  }

  /**
   * Finishes first, then applies the cross-fade transition to the same activity.
   */
  @Override public void onClick(View view) {
    activity.finish();
    TransitionAnimator.applyTransition(activity, TransitionType.CROSS_FADE);
  }
}
