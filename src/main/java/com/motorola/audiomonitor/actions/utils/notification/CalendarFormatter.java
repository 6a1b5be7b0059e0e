/*
 * Turns a calendar notification into a spoken prompt and a display item. The notification text,
 * cut before its first comma, serves as the time, and the AovUtils hour-of-day value picks the
 * plural form. On a secure lock screen only the time is spoken, with no picture or event title.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

public class CalendarFormatter extends BaseNotificationParser {

    public CalendarFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        Context context = getContext();
        String message = "";
        String eventTitle = "";
        String when = "";
        Bitmap bg = null;
        if (!context.getString(R.string.none).equalsIgnoreCase(notificationInfo.text.toString())) {
            when = notificationInfo.text.toString();
            // Keeps only the text before the first comma, so "3:00 PM, Room 4" becomes "3:00 PM".
            // A comma at position 0 leaves the whole text.
            int index = when.indexOf(",");
            if (index > 0) {
                when = when.substring(0, index);
            }
        }

        int hour = AovUtils.getHourOfDay(context, when);

        if (isKeyguardSecureLocked()) {
            message = context.getResources().getQuantityString(
                    R.plurals.prompt_calendar_secure, hour, when);
        } else {
            bg = notificationInfo.bigPicture;
            eventTitle = notificationInfo.title.toString();
            message = context.getResources().getQuantityString(R.plurals.prompt_calendar,
                    hour, when, eventTitle);
        }
        return new NotificationItem(message, bg, context.getString(R.string.prompt_calendar_title), eventTitle, when);
    }
}
