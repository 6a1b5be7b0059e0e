/*
 * Watches for a single call start after startMonitoring. It broadcasts the speaker state through
 * AovUtils only if that call starts less than 30000 ms after startMonitoring, and in either case
 * it then removes itself as a listener. Each startMonitoring therefore covers one call start, and
 * a call that starts 31 seconds later is ignored.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;

import com.motorola.audiomonitor.utils.AovUtils;

/**
 * Broadcasts the speaker state when a call starts within 30 seconds of
 * startMonitoring().
 */
public class ConnectionWatcher implements CallStateCallback {
    private long lastActiveTime = 0;
    private final Context context;

    public ConnectionWatcher(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        lastActiveTime = System.currentTimeMillis();
        AudioCallMonitor.getInstance().addCallStateListener(this);
    }

    @Override
    public void onCallStarted() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastActiveTime) < 30000) {
            AovUtils.broadcastSpeakerState(context);
        }
        AudioCallMonitor.getInstance().removeCallStateListener(this);
    }

    @Override
    public void onCallRinging() {
    }
}
