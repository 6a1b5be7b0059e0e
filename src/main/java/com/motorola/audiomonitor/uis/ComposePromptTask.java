/*
 * Sets the SMS activity's secondary text to the compose prompt string, parsed through
 * Html.fromHtml so markup in the resource is rendered.
 */
package com.motorola.audiomonitor.uis;

import android.text.Html;

import com.motorola.audiomonitor.R;

class ComposePromptTask implements Runnable {
    final SmsStateToneCallback handler;

    ComposePromptTask(SmsStateToneCallback smsStateToneCallback) {
        this.handler = smsStateToneCallback;
    }

    @Override
    public void run() {
        this.handler.activity.getSecondaryTextView().setText(Html.fromHtml(this.handler.activity.getResources().getString(R.string.prompt_sms_say_send_text_to_compose)));
    }
}
