/*
 * On click, calls EulaManager.acceptEula, launches the response intent, restarts the monitor
 * service and finishes the activity, in that order.
 */
package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;

import com.motorola.audiomonitor.utils.EulaManager;

class EulaDeclineListener implements DialogInterface.OnClickListener {

  final EulaConfirmationActivity activity;

  EulaDeclineListener(EulaConfirmationActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int i) {
    EulaManager.acceptEula(activity);
    activity.launchResponseIntent();
    activity.restartMonitorService();
    activity.finish();
  }
}
