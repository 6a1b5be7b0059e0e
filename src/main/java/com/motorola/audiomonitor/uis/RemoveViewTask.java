/*
 * Removes the incoming call prompt view from the window manager and nulls the reference, so a
 * second run finds null and does nothing.
 */
package com.motorola.audiomonitor.uis;

import android.util.Log;

class RemoveViewTask implements Runnable {
    final TTMIncomingCallActivity activity;

    RemoveViewTask(TTMIncomingCallActivity tTMIncomingCallActivity) {
        this.activity = tTMIncomingCallActivity;
    }

    @Override
    public void run() {
        try {
            if (this.activity.promptView != null) {
                this.activity.windowManager.removeView(this.activity.promptView);
                this.activity.promptView = null;
            }
        } catch (Exception e) {
            Log.e(TTMIncomingCallActivity.TAG, "View removed already");
        }
    }
}
