package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.audiomonitor.HeadsetVoiceTrigger;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;

/**
 * Forwards wired-headset media button presses as voice commands.
 */
public class HeadsetStateReceiver extends BroadcastReceiver {
    private static final String logTag = "AMonitor." + HeadsetStateReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Presses are ignored while a voice source is active, when the action is not
        // MEDIA_BUTTON, or when an attached key event is not the hook key's release.
        if (intent != null && !AudioCallMonitor.isVoiceSourceActive() && TextUtils.equals(intent.getAction(), "android.intent.action.MEDIA_BUTTON")) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null && (event.getAction() != KeyEvent.ACTION_UP
                    || event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK)) {
                return;
            }
            // Debug logging happens only when EulaManager.enabled is set.
            if (EulaManager.enabled) {
                Log.d(logTag, "on media command from Wired headset.");
            }
            HeadsetVoiceTrigger.onVoiceCommand();
        }
    }
}
