/*
 * Runnable that ends the activity's flow by calling finishFlow, so that call can be posted.
 */
package com.motorola.audiomonitor.uis;

class TtmStopTask implements Runnable {
    final TTMBaseActivity activity;

    TtmStopTask(TTMBaseActivity tTMBaseActivity) {
        this.activity = tTMBaseActivity;
    }

    @Override
    public void run() {
        this.activity.finishFlow();
    }
}
