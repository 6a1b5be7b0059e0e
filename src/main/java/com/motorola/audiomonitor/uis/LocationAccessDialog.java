/*
 * Shows a non-cancelable location prompt as soon as the activity is created. OK is wired to
 * OpenLocationSettingsListener and the negative button to LocationDismissListener, both given this
 * activity. Creation also cancels the location notification and clears need_location_notification,
 * so the prompt counts as delivered before any button is pressed.
 */
package com.motorola.audiomonitor.uis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;

public class LocationAccessDialog extends Activity {

    private AlertDialog dialog;
    private final DialogInterface.OnClickListener openLocationListener =
            new OpenLocationSettingsListener(this);
    private final DialogInterface.OnClickListener dismissListener =
            new LocationDismissListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setTitle(R.string.location_dialog_title)
                        .setMessage(R.string.location_dialog_summary)
                        .setPositiveButton(android.R.string.ok, openLocationListener)
                        .setNegativeButton(R.string.location_dialog_no, dismissListener)
                        .setCancelable(false);
        // Create the AlertDialog object
        dialog = builder.create();
        dialog.show();

        AovUtils.cancelLocationNotification(this);
        AovUtils.putBooleanPref(this, "need_location_notification", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialog is set in onCreate; dismissing it here keeps its window from outliving the
        // activity.
        dialog.dismiss();
    }
}
