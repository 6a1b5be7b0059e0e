package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.motorola.audiomonitor.R;

/**
 * Shows the unlock overlay. With voice PIN enabled it binds the helper service that types the PIN
 * and starts the entry prompt.
 */
class ShowRunnable implements Runnable {
    final PinUnlockController controller;

    ShowRunnable(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.enabled) {
            return;
        }
        controller.enabled = true;
        controller.spottedCount = 0;
        controller.pinAccepted = false;
        controller.promptView.setVisibility(controller.callback.enableCancel ? View.VISIBLE : View.GONE);
        controller.messageView.setText(controller.callback.enableVoicePin
                ? R.string.voice_pin_entry : R.string.notif_unlock_phone_generic);
        controller.windowManager.addView(controller.view, controller.layoutParams);
        controller.registerScreenReceiver();
        if (controller.callback.enableVoicePin) {
            // The helper app's service is bound by its component, as Android 5+ requires.
            Intent helper = new Intent("com.motorola.audiomonitor.helper.IHelperService");
            ResolveInfo service = controller.context.getPackageManager().resolveService(helper, 0);
            controller.context.bindService(service == null ? helper
                    : helper.setClassName(service.serviceInfo.packageName, service.serviceInfo.name),
                    controller.serviceConnection, Context.BIND_AUTO_CREATE);
            controller.ensureSpotter();
            controller.scheduleSpotting(true);
        }
    }
}
