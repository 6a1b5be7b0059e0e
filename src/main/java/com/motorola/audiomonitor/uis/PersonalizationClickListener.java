/*
 * Opens the phrase-choosing screen from the settings list, marks the launch as coming from
 * settings, and applies the start transition animation to the current activity.
 */
package com.motorola.audiomonitor.uis;

import android.content.Intent;
import android.preference.Preference;

import com.motorola.audiomonitor.uis.training.ChoosePhraseActivity;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

class PersonalizationClickListener implements Preference.OnPreferenceClickListener {
    final VoiceUnlockSettingsFragment fragment;

    PersonalizationClickListener(VoiceUnlockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), ChoosePhraseActivity.class);
        intent.putExtra("is_launched_from_settings", true);
        fragment.getActivity().startActivity(intent);
        TransitionAnimator.applyTransition(fragment.getActivity(), TransitionType.START);
        // Returning true marks the click as handled, so no further default handling runs.
        return true;
    }
}
