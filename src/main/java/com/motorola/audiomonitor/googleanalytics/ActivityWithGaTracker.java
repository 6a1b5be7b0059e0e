package com.motorola.audiomonitor.googleanalytics;

import android.app.Activity;

import analytics.AnalyticsTracker;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * An Activity which reports its start and stop events to the analytics tracker.
 */
public class ActivityWithGaTracker extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        // Reported after super.onStart(), and only while EulaManager.enabled is set.
        if (EulaManager.enabled) AnalyticsTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when EulaManager.enabled is false at stop time.
        if (EulaManager.enabled) AnalyticsTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
