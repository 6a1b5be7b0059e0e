package com.motorola.audiomonitor.uis;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Runs a second after a PIN was typed. If the keyguard is still locked the PIN was wrong: the
 * user is asked again, or after three PINs the prompt fails. An unlock ends the prompt through
 * ScreenStateReceiver instead.
 */
class VoicePinRetryRunnable implements Runnable {
    final PinUnlockController controller;

    VoicePinRetryRunnable(PinUnlockController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        KeyguardManager km = (KeyguardManager) controller.context.getSystemService(Context.KEYGUARD_SERVICE);
        if (controller.enabled && km.isKeyguardLocked()) {
            if (controller.spottedCount < 3) {
                controller.scheduleSpotting(false);
            } else {
                controller.onPinFailed();
            }
        }
    }
}
