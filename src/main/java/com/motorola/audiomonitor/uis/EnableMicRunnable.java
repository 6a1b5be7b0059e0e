/*
 * When run, ends the spoken response with finishResponse(true); the fragment it holds is not used.
 */
package com.motorola.audiomonitor.uis;

class EnableMicRunnable implements Runnable {

  final AOVMicFragment fragment;

  EnableMicRunnable(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    SpeakNowAdapter.finishResponse(true);
  }
}
