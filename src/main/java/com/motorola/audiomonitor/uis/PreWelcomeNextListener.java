/*
 * A click listener bound to one pre-welcome activity; every click calls that activity's
 * startWelcome without checking any state.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

/**
 * Moves the pre-welcome screen on through startWelcome().
 */
class PreWelcomeNextListener implements View.OnClickListener {
    final AOVPreWelcomeActivity activity;

    PreWelcomeNextListener(AOVPreWelcomeActivity aovPreWelcomeActivity) {
        this.activity = aovPreWelcomeActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startWelcome();
    }
}
