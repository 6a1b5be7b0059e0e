/*
 * Switches the SMS screen's secondary text to the say-your-response prompt and clears the message
 * text view by setting it to an empty string.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.R;

class PromptResponseUiTask implements Runnable {
    final TTMIncomingSMSActivity activity;

    PromptResponseUiTask(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void run() {
        this.activity.getSecondaryTextView().setText(this.activity.getResources().getString(R.string.prompt_say_your_response));
        this.activity.getMessageTextView().setText("");
    }
}
