/*
 * Fills the SMS screen for a reply. It sets the message text and an HTML "in response to" line
 * with the contact name, starts fadeOut on both views, shows the contact photo, then sets the
 * yes-or-no prompt.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class SmsReadyUiTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    SmsReadyUiTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        this.activity.getMessageTextView().setText(this.activity.smsText);
        this.activity.getNameView().setText(Html.fromHtml(String.format(this.activity.getResources().getString(R.string.prompt_sms_in_response_to), new Object[]{this.activity.contactName})));
        // Both views get fadeOut with the same argument of 100, right after their text is set.
        this.activity.fadeOut(this.activity.getMessageTextView(), 100);
        this.activity.fadeOut(this.activity.getNameView(), 100);
        this.activity.showContactPhoto();
        this.activity.getSecondaryTextView().setText(Html.fromHtml(this.activity.getString(R.string.prompt_sms_say_yes_or_no)));
    }
}
