/*
 * Listens to system notification events and hands each accepted one to a task on a handler, so the
 * work runs after the callback returns. Binding runs a start-up runnable at once, and unbinding
 * cancels queued runnables and cleans up the NotificationManager2 instance. A posted notification
 * must be non-null and whitelisted. Posted and removed events are both dropped while no
 * NotificationManager2 instance exists.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class NotificationService extends NotificationListenerService {
    static final String TAG = "AMonitor." + NotificationService.class.getSimpleName();
    /**
     * Created when the service object is constructed, so it runs tasks on the looper of the thread
     * that builds the service.
     */
    protected final Handler handler = new Handler();
    final Runnable idleRunnable = new InitNotificationsLoader(this);
    protected Context serviceContext;
    int pendingCount;
    private Runnable removedRunnable;
    private Runnable postedRunnable;
    private final Runnable bindRunnable = new BootCompletedWaiter(this);

    @Override
    public IBinder onBind(Intent intent) {
        if (EulaManager.enabled) {
            Log.d(TAG, "onBind");
        }
        serviceContext = this;
        // Run directly rather than posted, so it finishes before onBind returns; onUnbind still
        // removes it from the handler.
        bindRunnable.run();
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (EulaManager.enabled) {
            Log.d(TAG, "onUnbind");
        }
        handler.removeCallbacks(bindRunnable);
        handler.removeCallbacks(idleRunnable);
        handler.removeCallbacks(postedRunnable);
        handler.removeCallbacks(removedRunnable);
        if (NotificationManager2.getInstance() != null)
            NotificationManager2.getInstance().cleanup();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (EulaManager.enabled) {
            Log.d(TAG, "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notif) {
        if (notif == null || !NotificationManager2.isWhiteListed(notif)) {
            if (EulaManager.enabled) {
                Log.i(TAG, "onNotificationPosted ignored. Null or not in whitelist");
            }
            return;
        }
        if (NotificationManager2.getInstance() != null) {
            // This field holds only the latest posted task, so onUnbind can cancel that one but
            // not earlier tasks still queued.
            postedRunnable = new NotificationPostedTask(notif);
            handler.post(postedRunnable);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        if (EulaManager.enabled) {
            Log.i(TAG, "onNotificationRemoved");
        }
        if (NotificationManager2.getInstance() != null) {
            removedRunnable = new NotificationRemovedTask(statusBarNotification);
            handler.post(removedRunnable);
        }
    }

}
