package com.motorola.audiomonitor.actions.utils.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Reloads the package white list when the settings report a change. Does nothing while the
 * manager is not initialized.
 */
/* package */class WhiteListReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (EulaManager.enabled)
			Log.d(NotificationManager2.TAG, "white list changed");
		NotificationManager2 manager = NotificationManager2.getInstance();
		if (manager != null) {
			manager.loadWhiteList();
		}
	}
}
