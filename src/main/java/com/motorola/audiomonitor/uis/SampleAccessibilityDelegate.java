/*
 * An accessibility delegate whose sendAccessibilityEvent does nothing and never calls super, so
 * the views it is set on send no accessibility events through it.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class SampleAccessibilityDelegate extends View.AccessibilityDelegate {
    final AOVSampleActivity activity;

    SampleAccessibilityDelegate(AOVSampleActivity aovSampleActivity) {
        this.activity = aovSampleActivity;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
    }
}
