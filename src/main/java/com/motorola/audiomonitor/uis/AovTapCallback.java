/*
 * Reacts to a finished action by choosing the hint shown in the AOV activity's hint view: the
 * tap-stop status array while AppConfig.resultPending is set, otherwise whatever the activity's
 * getHints returns.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;

class AovTapCallback implements ActionCallback{
    final AOVActivity activity;

    AovTapCallback(AOVActivity aovActivity) {
        this.activity = aovActivity;
    }

    @Override
    public void onComplete() {
        boolean resultPending = AppConfig.resultPending;
        if (resultPending) {
            activity.hintView.showStatusCode(R.array.array_tap_stop);
        } else {
            activity.hintView.showStatusCode(activity.getHints());
        }
    }
}
