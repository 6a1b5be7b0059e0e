/*
 * Handles its start intent on the IntentService worker thread by making sure the noise-estimate
 * and boot-completed broadcasts have been sent. A missing noise estimate is seeded with result -1
 * and zeros. For a package replacement the boot broadcast is sent only if none is already sticky
 * and the call/SMS receivers are set to match the TalkToMe mode; otherwise boot completion is
 * always broadcast.
 */
package com.motorola.audiomonitor.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.motorola.audiomonitor.talktome.TalkToMeUtils;

public class BootCompletedIntentService extends IntentService {
    public BootCompletedIntentService() {
        super(BootCompletedIntentService.class.getSimpleName());
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();
        if (ctx != null) {
            // Registering a null receiver registers nothing and returns the last sticky broadcast
            // for the action, or null if there is none.
            if (ctx.registerReceiver(null, new IntentFilter("com.motorola.audiomonitor.NOISE_ESTIMATE")) == null) {
                AovUtils.broadcastNoiseEstimate(ctx, -1, 0, 0, 0);
            }
            boolean isReplacement = intent.getBooleanExtra("IS_PACKAGE_REPLACED", false);
            // The extra defaults to false, so an intent without it takes the plain boot path.
            if (isReplacement) {
                Intent sticky = ctx.registerReceiver(null, new IntentFilter("com.motorola.audiomonitor.ON_BOOT_COMPLETED"));
                if (sticky == null) {
                    AovUtils.broadcastBootCompleted(ctx);
                }
                boolean smsCallActive = TalkToMeUtils.isTtmModeActive(ctx);
                // Receiver enablement follows the current TalkToMe mode: enabled when the mode is
                // active, disabled when it is not.
                TalkToMeUtils.setCallSmsReceiversEnabled(ctx, smsCallActive);
                return;
            }
            AovUtils.broadcastBootCompleted(ctx);
        }
    }
}
