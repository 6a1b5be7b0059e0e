/*
 * Shows the fixed training completed text and, on done, opens the settings and closes itself.
 */
package com.motorola.audiomonitor.uis.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.uis.SettingActivity;

/**
 * Tells the user the launch phrase is trained; "done" goes on to the settings.
 */
public class TrainingCompletedActivity extends ActivityWithGaTracker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_completed);
        ((TextView) findViewById(R.id.training_completed_text)).setText(R.string.training_completed_text);
    }

    public void onDoneClick(View view) {
        // Finishing after the start keeps this screen off the back stack behind the settings.
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }
}
