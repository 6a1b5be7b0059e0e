/*
 * Offers the default and the custom phrase; either tap opens TrainingTriggerRecordingActivity and
 * closes this screen.
 */
package com.motorola.audiomonitor.uis.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

/**
 * Chooses the launch phrase to train: the phone's default phrase or one of the user's own. The
 * choice goes to TrainingTriggerRecordingActivity as extra "selection" with this screen's extras.
 */
public class ChoosePhraseActivity extends ActivityWithGaTracker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_phrase);
        ((TextView) findViewById(R.id.choose_phrase_default)).setText(AovUtils.getDefaultPhoneTrigger(this));
    }

    public void onDefaultClick(View view) {
        startTraining("hellomoto");
    }

    public void onCustomClick(View view) {
        startTraining("customphrase");
    }

    public void onCancelClick(View view) {
        finish();
    }

    private void startTraining(String phrase) {
        Intent intent = new Intent(this, TrainingTriggerRecordingActivity.class);
        // Copies this screen's incoming extras so whatever the caller passed reaches the training
        // screen too.
        intent.putExtras(getIntent());
        // The value is "hellomoto" for the default phrase and "customphrase" for the user's own.
        intent.putExtra("selection", phrase);
        startActivity(intent);
        // Applied right after startActivity so the transition animates into the new screen.
        TransitionAnimator.applyTransition(this, TransitionType.START);
        // Reports success and leaves the back stack, so going back from training does not return
        // here.
        setResult(RESULT_OK);
        finish();
    }
}
