/*
 * Runnable that startSmsFlow posts with a 300 ms delay when a TTM UI is active. It replays the
 * same message and contact data into startSmsFlow once more.
 */
package com.motorola.audiomonitor.talktome;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Retry one more time. If the UI is still up, give up.
 */
final class DelayedRetry implements Runnable {
    final Context context;
    final String message, sender;
    final long initialMessageTime, contactId;
    final String contactName;
    final long contactPhotoId;

    DelayedRetry(Context context, String message, String sender, long initialMessageTime,
                 long contactId, String contactName, long contactPhotoId) {
        this.context = context;
        this.message = message;
        this.sender = sender;
        this.initialMessageTime = initialMessageTime;
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactPhotoId = contactPhotoId;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d("SMSMediatorService", "Delayed retry is happening!");
        }
        // allowRetry is false, so if the UI is still active this attempt is dropped instead of
        // scheduling another retry.
        SMSMediatorService.startSmsFlow(context, message, sender, initialMessageTime,
                contactId, contactName, contactPhotoId, false);
    }
}
