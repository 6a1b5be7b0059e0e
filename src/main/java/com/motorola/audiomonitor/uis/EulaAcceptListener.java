package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Records the choice, launches the response intent, restarts the monitor service and finishes.
 *
 */
class EulaAcceptListener implements DialogInterface.OnClickListener {

  final EulaConfirmationActivity activity;

  EulaAcceptListener(EulaConfirmationActivity activity) {
    this.activity = activity;
  }

  /**
   * Order: record the choice, launch the response intent, restart the monitor service, then
   * finish.
   */
  @Override public void onClick(DialogInterface dialog, int i) {
    EulaManager.declineEula(activity);
    activity.launchResponseIntent();
    activity.restartMonitorService();
    activity.finish();
  }
}
