/*
 * Polls once a second for the sticky boot-completed broadcast on the service handler, and once it
 * is present creates the NotificationManager2 singleton and schedules the service's idleRunnable
 * one second later.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * This class is to monitor the boot completed broadcast
 * 
 */
/* package */class BootCompletedWaiter implements Runnable {

	final NotificationService mService;

	BootCompletedWaiter(NotificationService service) {
		mService = service;
	}

	public void run() {
		// A null receiver only reads the current sticky intent, so nothing has to be unregistered
		// afterwards.
		Intent bootCompletedBroadcast = mService.serviceContext.registerReceiver(null, new IntentFilter(
				"com.motorola.audiomonitor.ON_BOOT_COMPLETED"));

		if (bootCompletedBroadcast != null) {
			NotificationManager2.init(mService.serviceContext);
			mService.handler.postDelayed(mService.idleRunnable, 1 * 1000);
		} else {
			if (EulaManager.enabled)
				Log.d(NotificationService.TAG, "Wait for Boot completed");

			// Re-posts itself, so the wait repeats with no limit until the broadcast is seen.
			mService.handler.postDelayed(this, 1 * 1000);
		}
	}

}
