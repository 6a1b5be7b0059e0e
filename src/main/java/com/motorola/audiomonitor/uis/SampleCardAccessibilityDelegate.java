/*
 * AovSampleFragment sets this on the card's title, trigger and command views, and its empty
 * sendAccessibilityEvent drops every event those views would send.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class SampleCardAccessibilityDelegate extends View.AccessibilityDelegate {
    final AovSampleFragment fragment;

    SampleCardAccessibilityDelegate(AovSampleFragment aovSampleFragment) {
        this.fragment = aovSampleFragment;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
    }
}
