/*
 * Opens the system location settings screen when the dialog button is clicked.
 */
package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

/**
 * Listener which opens the location settings.
 *
 */
class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

  final LocationAccessDialog dialog;

  OpenLocationSettingsListener(LocationAccessDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(DialogInterface dialogInterface, int i) {
    Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    // The new-task flag starts settings in its own task, apart from the dialog's.
    locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The dialog activity is not finished, so it is still there when the user comes back.
    dialog.startActivity(locationIntent);
    // The START transition is applied after the launch, so it animates the switch to settings.
    TransitionAnimator.applyTransition(dialog, TransitionType.START);
  }
}
