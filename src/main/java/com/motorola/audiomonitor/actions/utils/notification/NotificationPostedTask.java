package com.motorola.audiomonitor.actions.utils.notification;

import android.service.notification.StatusBarNotification;

/**
 * The task on notification posted and being handled in the context of
 * background
 * 
 */
/* package */class NotificationPostedTask implements Runnable {

	final StatusBarNotification mNotification;

	public NotificationPostedTask(StatusBarNotification sbn) {
		mNotification = sbn;
	}

	/**
	 * Dropped if the manager has not been created yet or was cleaned up.
	 */
	public void run() {
		if (NotificationManager2.getInstance() != null) {
			NotificationManager2.getInstance().addNotification(mNotification);
		}
	}
}
