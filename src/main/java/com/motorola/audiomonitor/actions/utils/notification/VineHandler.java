/*
 * Builds a NotificationItem for these notifications by copying over title, text and big picture.
 * The summary is the prompt_voicemail plural filled with the time, with the hour of day as the
 * plural quantity, so no message content enters the summary.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

public class VineHandler extends BaseNotificationParser {

    public VineHandler(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo info) {
          String title = info.title.toString();
          String text = info.text.toString();
          String time = info.time;
          Context context = getContext();
          int hour = AovUtils.getHourOfDay(context, time);
          String summary = context.getResources().getQuantityString(R.plurals.prompt_voicemail, hour,
                        time);
          return new NotificationItem(summary, info.bigPicture, title, text,
                    time);
    }

}
