/*
 * Sets the TTM activity's talk-to-me fragment indicator to state 4, and does nothing while the
 * fragment is null.
 */
package com.motorola.audiomonitor.uis;

class DelayedStateTask implements Runnable {
    final TTMActivity activity;

    DelayedStateTask(TTMActivity tTMActivity) {
        this.activity = tTMActivity;
    }

    @Override
    public void run() {
        if (this.activity.talkToMeFragment != null) {
            this.activity.talkToMeFragment.setIndicatorState(4);
        }
    }
}
