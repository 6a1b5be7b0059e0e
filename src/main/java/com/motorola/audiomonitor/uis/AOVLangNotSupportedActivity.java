package com.motorola.audiomonitor.uis;

import android.os.Bundle;
import android.view.View;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;

/**
 * Tells the user that voice control does not support the phone's language.
 */
public class AOVLangNotSupportedActivity extends ActivityWithGaTracker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aov_lang_not_supported);
    }

    public void onClose(View view) {
        finish();
    }
}
