/*
 * ActionListener for the TTM activity that ends the flow through finishFlow on both ready and
 * error.
 */
package com.motorola.audiomonitor.uis;

class TtmActionListener implements ActionListener {
    final TTMActivity activity;

    TtmActionListener(TTMActivity tTMActivity) {
        this.activity = tTMActivity;
    }

    @Override
    public void onReady() {
        this.activity.finishFlow();
    }

    @Override
    public void onError() {
        this.activity.finishFlow();
    }
}
