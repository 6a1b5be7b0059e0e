package com.motorola.audiomonitor.uis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the unlock prompt when the keyguard goes away (accepted) or the screen turns off
 * (declined). A configuration change in secure mode re-places the overlay.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    final PinUnlockController controller;

    ScreenStateReceiver(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            controller.handler.post(controller.timeoutTask);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            controller.onUserAction(false);
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action) && controller.enabled) {
            controller.windowManager.updateViewLayout(controller.view, controller.layoutParams);
        }
    }
}
