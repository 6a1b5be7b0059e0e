/*
 * Starts speech recognition on the activity's recognizer controller. It first creates a GOOGLE_STT
 * helper from the factory if none exists yet. It does nothing when the use_google_stt_only
 * resource flag is true.
 */
package com.motorola.audiomonitor.uis;

import app.speech.SttHelperFactory;
import app.speech.SttType;

import com.motorola.audiomonitor.R;

class GoogleSttStartTask implements Runnable {
    final TTMBaseActivity activity;

    GoogleSttStartTask(TTMBaseActivity tTMBaseActivity) {
        this.activity = tTMBaseActivity;
    }

    @Override
    public void run() {
        if (!this.activity.getResources().getBoolean(R.bool.use_google_stt_only)) {
            // The helper is reused across runs; only a null controller causes a new one to be
            // created.
            if (this.activity.recognizerController == null) {
                this.activity.recognizerController = SttHelperFactory.getInstance().createHelper(SttType.GOOGLE_STT, this.activity.getApplicationContext(), this.activity);
            }
            this.activity.recognizerController.start("com.motorola.audiomonitor");
        }
    }
}
