/*
 * Manages an ongoing notification, id 3, gated by the show_bt_trigger_nag preference, which
 * defaults to true. showNotification posts it only while the flag is set. Opening this activity
 * shows an info screen and clears both the flag and the notification. After that, later
 * showNotification calls post nothing unless the flag is set true again.
 * cancelNotificationIfEnabled performs the same clearing without showing the screen.
 */
package com.motorola.audiomonitor.uis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class BtTriggerNagActivity extends ActivityWithGaTracker {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aov_bt_notification_screen);
        TextView tv = (TextView)findViewById(R.id.btn_ok);

        tv.setOnClickListener(new CloseClickListener(this));
        // Dismissal happens as soon as the screen is created, not when OK is tapped, so leaving
        // with back still counts as seen.
        dismissNotification(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void showNotification(Context context) {
        boolean show = AovUtils.getBooleanPref(context,
                "show_bt_trigger_nag", true);

        if (show) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent oobeIntent = new Intent(context.getApplicationContext(), BtTriggerNagActivity.class);

            String main = context.getResources().getString(R.string.bt_trigger_nag_notification_text);
            PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0,
                    oobeIntent, 0);
            Notification.Builder builder =
                    new Notification.Builder(context.getApplicationContext())
                            .setSmallIcon(R.drawable.vc_notify_discovery)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText(main)
                            .setContentIntent(pi)
                            .setOngoing(true);
                Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
                style.bigText(main);
                // Id 3 matches the id that dismissNotification cancels. The big-text style shows
                // the full message when the notification is expanded.
                notificationManager.notify(3, style.build());
        }
    }

    private static void dismissNotification(Context context) {
        // The flag is cleared before the cancel, so any later showNotification call skips posting.
        AovUtils.putBooleanPref(context, "show_bt_trigger_nag", false);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(3);
    }

    /**
     * Acts only while the flag is still true, so after a dismissal this skips both the preference
     * write and the cancel.
     */
    public static void cancelNotificationIfEnabled(Context context) {
        boolean show = AovUtils.getBooleanPref(context,
                "show_bt_trigger_nag", true);

        if (show)
            dismissNotification(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
