/*
 * Dismisses the given dialog when the view it is attached to is clicked; the settings fragment
 * attaches it to a dialog's action-bar home area.
 */
package com.motorola.audiomonitor.uis;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final Dialog dialog;
    final VoiceUnlockSettingsFragment fragment;

    DialogDismissClickListener(VoiceUnlockSettingsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
