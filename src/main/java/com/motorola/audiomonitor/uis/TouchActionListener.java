/*
 * Touch listener that shuts the incoming call activity down on action 4,
 * MotionEvent.ACTION_OUTSIDE, which reports a touch outside the window.
 */
package com.motorola.audiomonitor.uis;

import android.view.MotionEvent;
import android.view.View;

class TouchActionListener implements View.OnTouchListener {
    final TTMIncomingCallActivity activity;

    TouchActionListener(TTMIncomingCallActivity tTMIncomingCallActivity) {
        this.activity = tTMIncomingCallActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 4:
                this.activity.shutdown();
                break;
        }
        // Returning false leaves every event unconsumed.
        return false;
    }
}
