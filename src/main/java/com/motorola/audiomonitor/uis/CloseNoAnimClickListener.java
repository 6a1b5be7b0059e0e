/*
 * Closes the mic screen like a plain close click, but then applies the NO_ANIM transition. This
 * makes the activity end without its usual exit animation.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

class CloseNoAnimClickListener implements View.OnClickListener {

  final AOVMicFragment fragment;

  CloseNoAnimClickListener(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    SpeakNowAdapter.respondNow(false);
    fragment.getActivity().finish();
    TransitionAnimator.applyTransition(fragment.getActivity(), TransitionType.NO_ANIM);
  }
}
