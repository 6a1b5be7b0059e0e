/*
 * Asks for the keyguard to be dismissed and reports the outcome to the caller as an activity
 * result. onCreate either gives up at once when KeyguardUnlocker has no instance, or starts an
 * asynchronous KeyguardActionController request with a DismissKeyguardCallback. setUnlockResult
 * maps an UnlockResult onto the result code and is package-visible, so code outside this class can
 * set the outcome.
 */
package com.motorola.audiomonitor.uis;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.KeyguardActionController;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.UnlockResult;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class WaitForDismissKeyguardActivity extends ActivityWithGaTracker {
    private static final String logTag = "AMonitor." + WaitForDismissKeyguardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EulaManager.enabled) {
            Log.d(logTag, "WaitForDismissKeyguardActivity isVRActive " + AudioCallMonitor.isVoiceSourceActive());
        }

        if (KeyguardUnlocker.getInstance() == null) {
            // With no unlocker the result is set to cancelled before the activity finishes.
            setUnlockResult(UnlockResult.NOT_UNLOCKED);
            finish();
        } else {
            final KeyguardActionController keyguardCtrl = new KeyguardActionController(this);
            keyguardCtrl.performAsync(false, new DismissKeyguardCallback(this));
        }
    }

    final void setUnlockResult(UnlockResult unlockResult) {
        Intent resultIntent = new Intent("com.motorola.audiomonitor.WAIT_FOR_DISMISS_KEYGUARD");

        // Only UNLOCKED gives RESULT_OK; every other value, including NOT_UNLOCKED, gives
        // RESULT_CANCELED, and both carry the same action intent.
        setResult(unlockResult == UnlockResult.UNLOCKED ? RESULT_OK : RESULT_CANCELED,
                    resultIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
