package com.motorola.audiomonitor.actions.utils.notification;

import android.service.notification.StatusBarNotification;

/**
 * The task on notification removed and being handled in the context of
 * background
 * 
 */
/* package */class NotificationRemovedTask implements Runnable {

	final StatusBarNotification mNotification;

	public NotificationRemovedTask(StatusBarNotification sbn) {
		mNotification = sbn;
	}

	/**
	 * Does nothing if the manager has not been created yet or was cleaned up.
	 */
	public void run() {
		if (NotificationManager2.getInstance() != null) {
			NotificationManager2.getInstance().removeNotification(mNotification);
		}
	}
}
