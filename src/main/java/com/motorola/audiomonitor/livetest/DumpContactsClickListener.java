/*
 * Logs the recognizer's contact names when the dump-contacts preference is tapped, by handing
 * GrammarManager.getContactNames() to the owning fragment's logContacts.
 */
package com.motorola.audiomonitor.livetest;

import android.preference.Preference;

import recognizer.GrammarManager;

class DumpContactsClickListener implements Preference.OnPreferenceClickListener {
    final LiveTestFragment fragment;

    DumpContactsClickListener(LiveTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.logContacts(GrammarManager.getContactNames());
        return false;
    }
}
