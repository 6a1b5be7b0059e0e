/*
 * Closes the location access dialog activity when its button is clicked.
 */
package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;

/**
 * Finishes the dialog activity.
 *
 */
class LocationDismissListener implements DialogInterface.OnClickListener {

  final LocationAccessDialog dialog;

  LocationDismissListener(LocationAccessDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(DialogInterface dialogInterface, int i) {
    // Finishing the activity also removes the dialog it shows.
    dialog.finish();
  }
}
