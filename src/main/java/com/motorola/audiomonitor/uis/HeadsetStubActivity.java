/*
 * On each resume, forwards a headset voice request and then finishes. The web-search and
 * hands-free voice-search actions go to the wired-headset trigger. Any other action is treated as
 * a Bluetooth headset request. Nothing is forwarded while AudioCallMonitor reports an active voice
 * source.
 */
package com.motorola.audiomonitor.uis;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.HeadsetVoiceTrigger;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import bluetooth.headset.ScoEnabler;

public class HeadsetStubActivity extends ActivityWithGaTracker {
    private static final String TAG = "AMonitor." + HeadsetStubActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null && !AudioCallMonitor.isVoiceSourceActive()) {
            // TextUtils.equals tolerates a null action, which falls through to the Bluetooth
            // branch.
            if (TextUtils.equals(intent.getAction(),
                    "android.speech.action.WEB_SEARCH") ||
                    TextUtils.equals(intent.getAction(),
                            "android.speech.action.VOICE_SEARCH_HANDS_FREE")) {
                if (EulaManager.enabled) Log.d(TAG, "on voice command from Wired headset.");
                HeadsetVoiceTrigger.onVoiceCommand();
            } else {
                if (EulaManager.enabled) Log.d(TAG, "on voice command from BT headset.");
                ScoEnabler.triggerVoiceCommand();
            }
        }

        // Finishes even when nothing was forwarded.
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
