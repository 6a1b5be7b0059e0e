/*
 * Closes the mic screen on click: SpeakNowAdapter gets respondNow(false), then the fragment's
 * activity is finished.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {

  final AOVMicFragment fragment;

  CloseClickListener2(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    SpeakNowAdapter.respondNow(false);
    fragment.getActivity().finish();
  }
}
