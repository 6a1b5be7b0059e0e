/*
 * Builds an email prompt from a notification, counting the inbox lines as messages, or 1 when
 * there are none. On a secure lock screen only the count and time are spoken. Otherwise a single
 * message also gives its sender and the first line of its subject. A getHourOfDay result of 1
 * selects the singular-hour resources and any other value the plural ones, with the count as the
 * quantity.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

public class EmailFormatter extends BaseNotificationParser {

    public EmailFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        String message = "";
        String when = notificationInfo.time;
        Context context = getContext();
        int hour = AovUtils.getHourOfDay(context, when);
        // A present but empty inbox list gives a count of 0, which skips the sender and subject
        // below and leaves the body empty.
        int qte = (notificationInfo.inboxLines != null) ? notificationInfo.inboxLines.size() : 1;
        String title = context.getString(R.string.prompt_email_title, qte);
        String body = "";
        Bitmap bg = null;

        if (isKeyguardSecureLocked()) {
            message = (1 == hour) ? context.getResources().getQuantityString(
                    R.plurals.prompt_email_secure_hour_singular, qte , qte, when) : context
                    .getResources().getQuantityString(R.plurals.prompt_email_secure_hour_plural,
                            qte , qte, when);
        } else {
            String sender = "";
            String subject = "";
            bg = notificationInfo.bigPicture;

            if (1 == qte) {
                sender = notificationInfo.title.toString();
                if (!context.getString(R.string.none).equalsIgnoreCase(
                        notificationInfo.text.toString())
                        && (notificationInfo.text.length() > 0)) {
                    subject = notificationInfo.text.toString();
                    // Cuts the subject at its first newline, so "Lunch\nSee you at noon" becomes
                    // "Lunch". A text with no newline, or one that starts with a newline, is kept
                    // whole.
                    int index = subject.indexOf("\n");
                    if(index <= 0){
                        index = subject.length();
                    }
                    subject = subject.substring(0, index);
                }
                body = sender + ": " +  subject ;
            }

            message = (1 == hour) ? context.getResources().getQuantityString(
                    R.plurals.prompt_email_hour_singular, qte , qte, sender, when,formatNumbersInText(subject)) :
                        context.getResources().getQuantityString(R.plurals.prompt_email_hour_plural,
                            qte , qte, sender, when,formatNumbersInText(subject));
        }
        return new NotificationItem(message, bg, title, body, when);

    }
}
