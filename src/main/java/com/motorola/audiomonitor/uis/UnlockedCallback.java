/*
 * Completes a collapsed contact tap: when the keyguard result arrives, the call to the tapped
 * contact starts only if the result is UNLOCKED. Any other result does nothing.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.actions.utils.ScoResultListener;
import com.motorola.audiomonitor.actions.utils.UnlockResult;

class UnlockedCallback implements ScoResultListener {

  final ContactItemClickListener parent;

  UnlockedCallback(ContactItemClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onResult(UnlockResult result) {
    if (result == UnlockResult.UNLOCKED) {
      parent.adapter.startCall(parent.contact);
    }
  }
}
