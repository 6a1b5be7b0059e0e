package com.motorola.audiomonitor.actions.utils.notification;

import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * This class load active notifications in the system into the service
 * 
 */
/* package */class InitNotificationsLoader implements Runnable {

	final NotificationService mService;

	InitNotificationsLoader(NotificationService service) {
		mService = service;
	}

	/**
	 * Replays the notifications already showing through the normal posted path, retrying while the
	 * manager is not created yet or the listener is refused access.
	 */
	public void run() {
		StatusBarNotification[] activeNotifications = null;

		try {
			// make sure do not catch too much exceptions, just handle the
			// SecurityException
			if (NotificationManager2.getInstance() != null) {
				activeNotifications = mService.getActiveNotifications();
			} else {
				this.scheduleRetry();
			}
		} catch (SecurityException se) {
			Log.e(NotificationService.TAG, se.getMessage());
			this.scheduleRetry();
		}

		if (activeNotifications != null) {
			final int N = activeNotifications.length;
			for (int i = 0; i < N; i++) {
				StatusBarNotification sbn = activeNotifications[i];
				mService.onNotificationPosted(sbn);
			}
		}

	}

	/**
	 * Reschedule the loading of active notifications if permission can not be
	 * granted within the time frame.
	 */
	private void scheduleRetry() {
		// At most 5 reschedules one second apart; pendingCount is only ever raised here.
		if (mService.pendingCount < 5) {
			if (EulaManager.enabled)
				Log.d(NotificationService.TAG, "retry loading init notifications " + mService.pendingCount);

			mService.pendingCount++;

			// do it after 1 sec
			mService.handler.removeCallbacks(mService.idleRunnable);
			mService.handler.postDelayed(mService.idleRunnable, 1 * 1000);
		} else {
			if (EulaManager.enabled)
				Log.d(NotificationService.TAG, "abort loading init notifications");
		}

	}

}
