/*
 * Closes the EULA activity on click.
 */
package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;

/**
 * Handler that doesn't trigger the service.
 *
 */
class EulaExitListener implements DialogInterface.OnClickListener {

  final EulaConfirmationActivity activity;

  EulaExitListener(EulaConfirmationActivity activity) {
    this.activity = activity;
  }

  /**
   * Only finishes; no EULA choice is recorded and no response intent is launched.
   */
  @Override public void onClick(DialogInterface dialog, int i) {
    activity.finish();
  }
}
