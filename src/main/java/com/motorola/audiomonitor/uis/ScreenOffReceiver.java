/*
 * Broadcast receiver that ends the activity's flow through finishFlow whenever it fires, logging
 * first when EulaManager.enabled is set. The intent's contents are not read.
 */
package com.motorola.audiomonitor.uis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ScreenOffReceiver extends BroadcastReceiver {
    final TTMBaseActivity activity;

    ScreenOffReceiver(TTMBaseActivity tTMBaseActivity) {
        this.activity = tTMBaseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EulaManager.enabled) {
            Log.d(TTMBaseActivity.logTag, "Screen was turned off");
        }
        this.activity.finishFlow();
    }
}
