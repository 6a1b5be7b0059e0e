package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.MonitorListener;

/**
 * The monitor service connecting or changing state refreshes the settings on the UI thread.
 */
class SettingsCallback extends MonitorListener implements Runnable {
    final SettingActivity activity;

    SettingsCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        activity.handler.post(this);
    }

    @Override
    public void onServiceStateChanged(int state) {
        activity.handler.post(this);
    }

    @Override
    public void run() {
        activity.refreshFragment();
    }
}
