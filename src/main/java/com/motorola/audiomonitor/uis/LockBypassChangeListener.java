package com.motorola.audiomonitor.uis;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/** listener for lock bypass setting change */
class LockBypassChangeListener implements Preference.OnPreferenceChangeListener {
    final VoiceUnlockSettingsFragment fragment;

    LockBypassChangeListener(VoiceUnlockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (value instanceof Boolean) {
            Boolean bypassEnabled = (Boolean) value;
            boolean currentSetting = ((CheckBoxPreference) preference).isChecked();
            // show warning message when users enable lock bypass
            if (!currentSetting && bypassEnabled) {
                fragment.showConfirmDialog("lock_bypass");
                // return false to keep the preference state "Off"
                return false;
            }
        }
        return true;
    }
}
