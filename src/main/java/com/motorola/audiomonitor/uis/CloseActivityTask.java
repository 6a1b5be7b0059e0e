/*
 * Finishes the activity unless it is already finishing, then applies the CLOSE transition.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

class CloseActivityTask implements Runnable {
    final TTMBaseActivity activity;

    CloseActivityTask(TTMBaseActivity tTMBaseActivity) {
        this.activity = tTMBaseActivity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.finish();
        }
        // The transition is applied even when finish was skipped, so a repeated run applies it
        // again.
        TransitionAnimator.applyTransition(this.activity, TransitionType.CLOSE);
    }
}
