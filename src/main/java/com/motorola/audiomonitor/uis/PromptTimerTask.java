package com.motorola.audiomonitor.uis;

import android.os.SystemClock;

/**
 * Fills the progress circle around the mic over the prompt's timeout, one step every 100 ms.
 */
class PromptTimerTask implements Runnable {
    final PromptDialog dialog;

    PromptTimerTask(PromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - dialog.timerStart;
        int progress = (int) Math.min(100L, 100L * elapsed / dialog.timeoutMillis);
        SpeakNowAdapter.showProgress(progress);
        if (progress < 100) {
            dialog.handler.postDelayed(this, 100);
        }
    }
}
