/*
 * Builds a navigation prompt from the notification title as the destination and its text as the
 * distance, which also fill the item's title and body. Unlike the other formatters here, it
 * ignores the lock state and always passes the big picture on.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;

public class NavigationFormatter extends BaseNotificationParser {

    public NavigationFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        String when = notificationInfo.time;
        String destination = notificationInfo.title.toString();
        String distance = notificationInfo.text.toString();
        Bitmap bg = notificationInfo.bigPicture;
        Context context = getContext();
        String msg = context.getString(R.string.prompt_navigation, destination,
                distance);
        return new NotificationItem(msg, bg, destination, distance, when);
    }

}
