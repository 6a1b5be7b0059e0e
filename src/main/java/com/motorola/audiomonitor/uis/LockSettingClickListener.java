/*
 * When the lock settings screen is clicked, the fragment styles the action bar of that screen's
 * dialog. Returning false lets the preference's normal click handling continue.
 */
package com.motorola.audiomonitor.uis;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;

class LockSettingClickListener
        implements Preference.OnPreferenceClickListener {
    final VoiceUnlockSettingsFragment fragment;

    LockSettingClickListener(VoiceUnlockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof PreferenceScreen) {
            Dialog dialog = ((PreferenceScreen) preference).getDialog();
            fragment.setupActionBar(dialog);
        }
        return false;
    }
}
