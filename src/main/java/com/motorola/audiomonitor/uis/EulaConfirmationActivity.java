/*
 * Hosts a non-cancelable dialog chosen by the doExit extra: the exit dialog when it is true,
 * otherwise the beta-mode dialog. The button listeners are given this activity. It offers
 * launchResponseIntent, which starts the intent passed in the response extra, and
 * restartMonitorService, which restarts the monitor only while it is recorded as running. The
 * dialog is dismissed when the activity is destroyed.
 */
package com.motorola.audiomonitor.uis;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class EulaConfirmationActivity extends ActivityWithGaTracker {
    private AlertDialog dialog;

    private Intent responseIntent;
    private boolean exitAfterDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Without an intent, responseIntent stays null and exitAfterDismiss stays false. The beta
        // dialog is then shown, and launchResponseIntent does nothing.
        if (i != null) {
            responseIntent = i.getParcelableExtra("response");
            exitAfterDismiss = i.getBooleanExtra("doExit", false);
        }
        if (exitAfterDismiss) {
            dialog = createExitDialog();
        } else {
            dialog = createBetaDialog();
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Both branches of onCreate assign dialog, so it is non-null here. Dismissing it keeps its
        // window from outliving the activity.
        dialog.dismiss();
        super.onDestroy();
    }

    final void launchResponseIntent() {
        if (responseIntent != null) {
            // FLAG_ACTIVITY_NEW_TASK is added to the passed intent itself before it is started.
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(responseIntent);

            TransitionAnimator.applyTransition(this, TransitionType.START);
        }
    }

    private AlertDialog createBetaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.beta_mode_confirm, null));
        // OK carries EulaDeclineListener and the negative button carries EulaAcceptListener. With
        // setCancelable(false), back and outside taps do not close the dialog, so one of the two
        // buttons must be pressed.
        builder.setTitle(R.string.beta_mode_title)
                .setPositiveButton(android.R.string.ok, new EulaDeclineListener(this))
                .setNegativeButton(R.string.beta_mode_negative, new EulaAcceptListener(this))
                .setCancelable(false);

        return builder.create();
    }

    private AlertDialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.beta_mode_exit, null));
        builder.setTitle(R.string.beta_mode_exit_title)
                .setPositiveButton(android.R.string.ok, new EulaSaveListener(this))
                .setNegativeButton(android.R.string.cancel, new EulaExitListener(this))
                .setCancelable(false);

        return builder.create();
    }

    final void restartMonitorService() {
        // Does nothing while AppConfig.monitorRunning is false, so a stopped monitor is not
        // started here. Otherwise the service receives MONITOR_STATE set to restart.
        if (AppConfig.monitorRunning) {
            Intent monitorIntent = new Intent(this, MonitorService.class);
            monitorIntent.putExtra("MONITOR_STATE", "restart");
            startService(monitorIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
