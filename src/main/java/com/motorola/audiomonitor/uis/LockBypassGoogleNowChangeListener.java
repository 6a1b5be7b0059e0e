package com.motorola.audiomonitor.uis;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/** listener for google now setting change */
class LockBypassGoogleNowChangeListener
        implements Preference.OnPreferenceChangeListener {
    final VoiceUnlockSettingsFragment fragment;

    LockBypassGoogleNowChangeListener(VoiceUnlockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (value instanceof Boolean) {
            Boolean bypassEnabled = (Boolean) value;
            boolean currentSetting = ((CheckBoxPreference) preference).isChecked();
            // show warning message when users enable Google Now lock bypass
            if (!currentSetting && bypassEnabled) {
                fragment.showConfirmDialog("lock_bypass_google_now");
                // return false to keep the preference state "Off"
                return false;
            }
        }
        return true;
    }
}
