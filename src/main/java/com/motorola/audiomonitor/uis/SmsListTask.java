/*
 * Defers the call to TTMIncomingSMSActivity.accessHandleDictationResult so the call can be posted
 * to another thread. The result list is held in a final field without being copied.
 */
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
        // Hands the dictated text captured at construction to the flow.
        TTMIncomingSMSActivity.accessHandleDictationResult(this.activity, this.results);
    }
}
