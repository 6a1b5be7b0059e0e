/*
 * Handles one spotted result on the controller's handler. While fewer than three PINs have been
 * accepted, a digit string is typed into the device as a home key, then the digits, then enter.
 * The cancel word ends the session as a non-user action, and anything else restarts listening.
 */
package com.motorola.audiomonitor.uis;

import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class DigitsSpottedRunnable implements Runnable {
    final DigitsSpottedListener listener;
    final String digits;

    DigitsSpottedRunnable(DigitsSpottedListener listener, String digits) {
        this.listener = listener;
        this.digits = digits;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) Log.d(PinUnlockController.LOG_TAG, "digits spotted = "
                + digits);
        // Once three PINs have been sent, further digits are ignored and only the cancel word is
        // still honoured.
        if (listener.controller.spottedCount < 3) {
            int[] events = listener.controller.parsePinToKeys(digits);
            if (events != null) {
                listener.controller.sendHomeKey();
                // If sending the keys fails, control falls through to startSpotting(true) instead
                // of the retry path below.
                if (listener.controller.sendKeys(events)) {
                    listener.controller.spottedCount++;
                    listener.controller.pinAccepted = true;
                    listener.controller.restartSpotting();
                    return;
                }
            } else if (digits != null && TextUtils.equals(digits, listener.controller.cancelWord)) {
                listener.controller.onUserAction(false);
                return;
            }
        } else {
            if (EulaManager.enabled) Log.d(PinUnlockController.LOG_TAG, "check cancel command");
            if (digits != null && TextUtils.equals(digits, listener.controller.cancelWord)) {
                listener.controller.onUserAction(false);
                return;
            }
        }

        listener.controller.startSpotting(true);
    }
}
