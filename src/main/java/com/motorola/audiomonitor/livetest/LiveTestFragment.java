/*
 * Shows the live-test preference screen inflated from R.xml.livetest_settings and mirrors each
 * selected value into its summary. LiveTestSettingActivity hosts it and calls refreshSummaries
 * after resuming and after every preference change. The dump-contacts preference routes taps
 * through DumpContactsClickListener back into logContacts.
 */
package com.motorola.audiomonitor.livetest;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.Iterator;
import java.util.List;

public class LiveTestFragment extends PreferenceFragment {

    private static final String TAG = "AMonitor." + LiveTestFragment.class.getSimpleName();
    private Preference dumpContactsPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.livetest_settings);
        // The key must match a preference in livetest_settings, otherwise findPreference returns
        // null and the next line fails.
        dumpContactsPreference = findPreference("dumpContacts");
        dumpContactsPreference.setOnPreferenceClickListener(new DumpContactsClickListener(this));
    }

    /**
     * Writes the list to the debug log framed by separators, with the entry count first. A null
     * list logs nothing, and each element is cast to String, so a non-String entry throws
     * ClassCastException.
     */
    final void logContacts(List contactNames) {
        if (contactNames != null) {
            Log.d(TAG, "------------------------------");
            Log.d(TAG, "ENTRY COUNT: " + contactNames.size());
            Log.d(TAG, "------------------------------");
            Log.d(TAG, "START CONTACT LIST");
            Log.d(TAG, "------------------------------");
            Iterator iterator = contactNames.iterator();
            while (iterator.hasNext()) {
                String contactName = (String) iterator.next();
                Log.d(TAG, contactName);
            }
            Log.d(TAG, "------------------------------");
            Log.d(TAG, "END CONTACT LIST");
            Log.d(TAG, "------------------------------");
        }
    }

    /**
     * Sets each live-test preference's summary to its current value: list preferences show the
     * label of the selected entry, and the initials field shows its raw text.
     */
    public void refreshSummaries() {

        if (EulaManager.enabled) {
            Log.d(TAG, "updating live test options");
        }
        ListPreference command = (ListPreference) findPreference("livetestcommand");
        command.setSummary(command.getEntry());

        ListPreference gender = (ListPreference) findPreference("livetestgender");
        gender.setSummary(gender.getEntry());

        ListPreference env = (ListPreference) findPreference("livetestenv");
        env.setSummary(env.getEntry());

        ListPreference nativeMode = (ListPreference) findPreference("livetestnative");
        nativeMode.setSummary(nativeMode.getEntry());

        EditTextPreference initials = (EditTextPreference) findPreference("livetestinitials");
        initials.setSummary(initials.getText().toString());

        // A count of "0" is displayed as DEFAULT_CONTACT_NUMBER instead; any other text, such as
        // "5", is shown as typed.
        EditTextPreference vipCount = (EditTextPreference) findPreference("livetestvipcount");
        vipCount.setSummary(vipCount.getText().toString().equals("0") ?
                LiveTestConstants.DEFAULT_CONTACT_NUMBER : vipCount.getText().toString());
    }

}
