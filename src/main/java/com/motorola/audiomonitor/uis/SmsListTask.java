package com.motorola.audiomonitor.uis;

import java.util.ArrayList;

class SmsListTask implements Runnable {
    final TTMIncomingSMSActivity activity;
    final ArrayList results;

    SmsListTask(TTMIncomingSMSActivity tTMIncomingSMSActivity, ArrayList arrayList) {
        this.activity = tTMIncomingSMSActivity;
        this.results = arrayList;
    }

    @Override
    public void run() {
        // Restarts the flow with the message list captured at construction.
        this.activity.restartFlowForNewSms(this.results);
    }
}
