/*
 * Sets the SMS screen's secondary text to the talk-later string, parsed through Html.fromHtml so
 * markup in the resource applies.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class TalkLaterUiTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    TalkLaterUiTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        this.activity.getSecondaryTextView().setText(Html.fromHtml(this.activity.getResources().getString(R.string.ui_talk_later)));
    }
}
