/*
 * Periodic check for a PromptTimerThread that samples whether music is active and adjusts the
 * prompt timeout. Each run reposts progressRunnable after SHORT_DELAY_MS. When the active state
 * differs from the previous sample, timeoutRunnable is restarted with MUSIC_DELAY_MS or
 * IDLE_DELAY_MS. When the state is unchanged, TIMEOUT_MS has passed and music is still active,
 * both runnables are removed and the listener gets onError.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class NetworkCheckRunnable implements Runnable {
    final PromptTimerThread monitor;

    NetworkCheckRunnable(PromptTimerThread monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - monitor.startTime;
        boolean curActive = monitor.isMusicActive2();
        // Reposted before the checks so polling continues; the timeout branch below removes it
        // again.
        monitor.handler.postDelayed(monitor.progressRunnable, PromptTimerThread.SHORT_DELAY_MS);
        if (monitor.musicActive != curActive) {
            monitor.handler.removeCallbacks(monitor.timeoutRunnable);
            // reschedule the timeout when the active state changes
            long expire;
            if (curActive) {
                expire = PromptTimerThread.MUSIC_DELAY_MS;
            } else {
                expire = PromptTimerThread.IDLE_DELAY_MS;
            }
            monitor.handler.postDelayed(monitor.timeoutRunnable, expire);
        } else if (elapsed >= PromptTimerThread.TIMEOUT_MS) {
            if (curActive) {
                if (EulaManager.enabled) {
                    Log.d(PromptTimerThread.TAG, "onTimeout = " + curActive);
                }
                monitor.handler.removeCallbacks(monitor.progressRunnable);
                monitor.handler.removeCallbacks(monitor.timeoutRunnable);
                if (monitor.listener != null) {
                    monitor.listener.onError();
                }
            }
        }
        // Stored last so the next run compares against this sample.
        monitor.musicActive = curActive;
    }
}
