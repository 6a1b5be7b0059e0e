package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Records the choice, restarts the monitor service and finishes without launching the response
 * intent.
 *
 */
class EulaSaveListener implements DialogInterface.OnClickListener {

  final EulaConfirmationActivity activity;

  EulaSaveListener(EulaConfirmationActivity activity) {
    this.activity = activity;
  }

  /**
   * Same steps as EulaAcceptListener without the response intent; the service restarts before
   * finishing.
   */
  @Override public void onClick(DialogInterface dialog, int i) {
    EulaManager.declineEula(activity);
    activity.restartMonitorService();
    activity.finish();
  }
}
