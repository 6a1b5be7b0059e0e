/*
 * Receives the keyguard dismissal outcome, stores it on WaitForDismissKeyguardActivity, and then
 * finishes that activity, so the result is set before the activity ends.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.actions.utils.ScoResultListener;
import com.motorola.audiomonitor.actions.utils.UnlockResult;

class DismissKeyguardCallback implements ScoResultListener {

  final WaitForDismissKeyguardActivity activity;

  DismissKeyguardCallback(WaitForDismissKeyguardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(UnlockResult result) {
    activity.setUnlockResult(result);
    activity.finish();
  }
}
