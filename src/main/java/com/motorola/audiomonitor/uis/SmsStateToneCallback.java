/*
 * Progress callback that drives the incoming SMS conversation from the conversation flow's current
 * index. When value reaches max, it plays the prompt tone, except at index 3 or 5. A switch then
 * acts for the index: it posts UI tasks, starts an inbox or list query task, advances the flow,
 * requests a prompt, or plays the processing tone. The switch runs on every progress report, not
 * only at completion.
 */
package com.motorola.audiomonitor.uis;

import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;
import com.motorola.audiomonitor.utils.EulaManager;

class SmsStateToneCallback implements ProgressCallback {
    final TTMIncomingSMSActivity activity;

    SmsStateToneCallback(TTMIncomingSMSActivity tTMIncomingSMSActivity) {
        this.activity = tTMIncomingSMSActivity;
    }

    @Override
    public void onProgress(int value, int max) {
        int currentState = this.activity.conversationFlow.getIndex();
        // Fetched on every call, though only states 0, 2 and 4 use it.
        RecordIndicatorFragment prompt = this.activity.getTalkToMeFragment();
        // With 100 of 100 at index 2 the tone plays. At index 5 it is skipped, and case 5 plays
        // the processing tone instead.
        if (value == max && 3 != currentState && 5 != currentState) {
            TonePlayer.getInstance().play(R.string.tone_prompt);
        } else if (EulaManager.enabled) {
            Log.d(TTMIncomingSMSActivity.TAG, "ignored tone play for PROMPT_COMPOSE_MSG and PROMPT_SENDING_MSG");
        }
        switch (currentState) {
            case 0:
                this.activity.runOnUiThread(new ComposeShowTask(this, prompt));
                // The inbox query is stored in promptTask, built with the activity passed as both
                // arguments, and started with no parameters.
                this.activity.promptTask = new SmsInboxQueryTask(this.activity, this.activity);
                this.activity.promptTask.execute(new String[0]);
                // Records in milliseconds when the query was started.
                this.activity.lastEventTime = System.currentTimeMillis();
                return;
            case 1:
                // Once the message is read the flow moves on to compose, so the reply to "send a
                // text?" is taken as a compose answer; otherwise the message list is queried again.
                if (this.activity.maxRetries == 2) {
                    this.activity.conversationFlow.advance();
                    this.activity.runOnUiThread(new ComposePromptTask(this));
                    return;
                }
                // With any maxRetries other than 2, a list query is stored in pendingTask and
                // started.
                this.activity.pendingTask = new SmsListQueryTask(this.activity, this.activity);
                this.activity.pendingTask.execute(new String[0]);
                return;
            case 2:
                this.activity.runOnUiThread(new SendShowTask(this, prompt));
                return;
            case 3:
                // State 3 plays no tone and hands control to the activity through
                // onPromptRequested.
                this.activity.onPromptRequested();
                return;
            case 4:
                this.activity.runOnUiThread(new PanelShowRunnable(this, prompt));
                return;
            case 5:
                TonePlayer.getInstance().play(R.string.tone_processing);
                return;
            default:
                return;
        }
    }
}
