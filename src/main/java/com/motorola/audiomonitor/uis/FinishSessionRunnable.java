/*
 * When run, sends respondNow(false) and finishes the mic fragment's activity, which ends the
 * session.
 */
package com.motorola.audiomonitor.uis;

class FinishSessionRunnable implements Runnable {

  final AOVMicFragment fragment;

  FinishSessionRunnable(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    SpeakNowAdapter.respondNow(false);
    fragment.getActivity().finish();
  }
}
