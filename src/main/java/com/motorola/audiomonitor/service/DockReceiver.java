package com.motorola.audiomonitor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes dock events, delivered on the controller's handler thread, on to the DSP.
 */
class DockReceiver extends BroadcastReceiver {
    private final DspController controller;

    DockReceiver(DspController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.handleDockIntent(intent);
    }
}
