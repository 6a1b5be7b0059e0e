/*
 * Closes the pre-welcome activity on click: finish runs first, and then the CLOSE transition is
 * applied to that same activity.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

class PreWelcomeCloseListener implements View.OnClickListener {
    final AOVPreWelcomeActivity activity;

    PreWelcomeCloseListener(AOVPreWelcomeActivity aovPreWelcomeActivity) {
        this.activity = aovPreWelcomeActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        TransitionAnimator.applyTransition(activity, TransitionType.CLOSE);
    }
}
