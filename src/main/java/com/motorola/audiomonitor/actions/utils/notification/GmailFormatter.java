/*
 * Builds a Gmail prompt from a notification, counting the inbox lines as messages, or 1 when the
 * list is null. A secure lock screen gets the count and time only. An unlocked single message adds
 * the sender from the title and the subject from the first line of the text. The hour value picks
 * the singular-hour resources when it is 1 and the plural ones otherwise.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

public class GmailFormatter  extends BaseNotificationParser {

    public GmailFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        String message = "";
        String when = notificationInfo.time;
        Context context = getContext();
        int hour = AovUtils.getHourOfDay(context, when);
        // A present but empty inbox list gives 0, so neither the single-message branch nor a body
        // is produced.
        int qte = (notificationInfo.inboxLines != null) ? notificationInfo.inboxLines.size() : 1;
        String title = context.getString(R.string.prompt_gmail_title, qte);
        String body = "";
        Bitmap bg = null;

        if (isKeyguardSecureLocked()) {
            message = (1 == hour) ? context.getResources().getQuantityString(
                    R.plurals.prompt_gmail_secure_hour_singular, qte , qte , when) : context
                    .getResources().getQuantityString(R.plurals.prompt_gmail_secure_hour_plural,
                            qte , qte , when);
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
                    // Example: the text "Invoice\nPlease pay" gives the subject "Invoice". When no
                    // newline is found, or it sits at index 0, the full text is kept.
                    int index = subject.indexOf("\n");
                    if(index <= 0){
                        index = subject.length();
                    }
                    subject = subject.substring(0, index);
                }
                body = sender + ": " +  subject ;
            }
            message = (1 == hour) ? context.getResources().getQuantityString(
                    R.plurals.prompt_gmail_hour_singular, qte , qte , sender, when,formatNumbersInText(subject)) :
                        context.getResources().getQuantityString(R.plurals.prompt_gmail_hour_plural,
                            qte , qte , sender, when,formatNumbersInText(subject));
        }
        return new NotificationItem(message, bg, title, body, when);
    }
}
