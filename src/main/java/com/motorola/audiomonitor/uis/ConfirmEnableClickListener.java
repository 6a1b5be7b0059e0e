/*
 * Handles both buttons of a lock-bypass confirmation dialog: the positive button checks the
 * CheckBoxPreference stored under the given key, and any other button leaves it off.
 */
package com.motorola.audiomonitor.uis;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class ConfirmEnableClickListener implements DialogInterface.OnClickListener {
    final VoiceUnlockSettingsFragment fragment;
    final String key;

    ConfirmEnableClickListener(VoiceUnlockSettingsFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CheckBoxPreference bypass = (CheckBoxPreference) fragment
                    .findPreference(key);
            if (bypass != null) {
                // setChecked does not run the change listener, so checking the box here does not
                // open the confirmation dialog again.
                bypass.setChecked(true);
            }
        }
    }
}
