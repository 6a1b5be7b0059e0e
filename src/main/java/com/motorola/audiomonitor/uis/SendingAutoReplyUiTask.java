/*
 * Sets the SMS screen's secondary text to the sending-autoreply string, parsed through
 * Html.fromHtml so markup in the resource renders.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class SendingAutoReplyUiTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    SendingAutoReplyUiTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        this.activity.getSecondaryTextView().setText(Html.fromHtml(this.activity.getResources().getString(R.string.ui_sending_autoreply)));
    }
}
