/*
 * Builds a chat prompt from a notification, counting the inbox lines as messages, or 1 when there
 * are none. On a secure lock screen only the count and time are spoken. Otherwise a single
 * conversation returns an item whose message is split into lines. Several messages take the sender
 * and text from the styled spans of the first inbox line and join all lines into the body. A
 * getHourOfDay result of 1 picks the singular-hour resources.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

import java.util.ArrayList;
import java.util.List;

public class HangoutFormatter extends BaseNotificationParser {

    public HangoutFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        String when = notificationInfo.time;
        Context context = getContext();
        int hour = AovUtils.getHourOfDay(context, when);
        String message = "";
        String sender = "";
        String body = "";
        String title = context.getString(R.string.prompt_hangout_title);
        Bitmap bg = null;
        Integer qte = (notificationInfo.inboxLines == null) ? 1 : notificationInfo.inboxLines.size();


        if (isKeyguardSecureLocked()) {
            if (hour == 1) {
                message = context.getResources().getQuantityString(
                        R.plurals.prompt_hangout_secure_hour_singular, qte, qte,when);
            } else {
                message = context.getResources().getQuantityString(
                        R.plurals.prompt_hangout_secure_hour_plural, qte , qte,when);
            }
        } else {

            bg = notificationInfo.bigPicture;
            // A title equal to R.string.none becomes empty, and this title then serves both as the
            // item title and as the name in the single-conversation message.
            if (!context.getString(R.string.none).equalsIgnoreCase(notificationInfo.title.toString())) {
                title = notificationInfo.title.toString();
            } else {
                title = "";
            }
            if (qte <= 1) {
                // An empty inbox list is read as one conversation.
                qte = 1;
                // The spoken line falls back to the first inbox line only when the text equals
                // R.string.none; with neither, it stays empty.
                if (!context.getString(R.string.none).equalsIgnoreCase(notificationInfo.text.toString())) {
                    sender = notificationInfo.text.toString();
                } else if ((notificationInfo.inboxLines != null) &&
                        (notificationInfo.inboxLines.size()>0)) {
                    sender = notificationInfo.inboxLines.get(0).toString();
                }

                message = (hour == 1) ? context.getResources().getQuantityString(
                        R.plurals.prompt_hangout_hour_singular, qte, qte ,
                        title, when,formatNumbersInText(sender)) : context.getResources().getQuantityString(
                        R.plurals.prompt_hangout_hour_plural, qte ,  qte ,
                        title, when,formatNumbersInText(sender));

                // Splits the finished message at each newline and uses the list constructor of
                // NotificationItem. The early return means the single-string item at the end is
                // built only on the other paths.
                String[] messages = message.split("[\n]");
                List<String> list = new ArrayList<String>();
                for (String msg: messages){
                    list.add(msg);
                }
                return new NotificationItem(list, bg, title, sender, when);
            } else {
                // Needs at least one inbox line. An empty list gives a count of 0 and takes the
                // branch above.
                String senderFromStyle = notificationInfo.inboxLines.get(0).toString();
                SpannableString str = new SpannableString( notificationInfo.inboxLines.get(0) );
                // With at least two text appearance spans on the first inbox line, the first
                // span's text becomes the sender and the second's the spoken text. Otherwise the
                // sender stays empty and the whole line is spoken. Example: a line styled as "Ann"
                // then "Hi there" gives the sender "Ann" and the text "Hi there".
                TextAppearanceSpan[] spans = str.getSpans( 0, notificationInfo.inboxLines.get(0).length(),  TextAppearanceSpan.class );
                if ( spans.length >= 2 ) {
                    CharSequence firstSpanText = notificationInfo.inboxLines.get(0)
                            .subSequence(str.getSpanStart(spans[0]), str.getSpanEnd(spans[0]));
                    CharSequence seconSpanText = notificationInfo.inboxLines.get(0)
                            .subSequence(str.getSpanStart(spans[1]), str.getSpanEnd(spans[1]));
                    sender = firstSpanText.toString();
                    senderFromStyle = seconSpanText.toString();
                }

                // A newline follows each inbox line, so the body ends with one: the lines a, b and
                // c give "a\nb\nc\n".
                for (CharSequence s : notificationInfo.inboxLines) {
                    body += s.toString() + "\n";

                }

                if (hour == 1)
                    message = context.getResources().getQuantityString(R.plurals.prompt_hangout_hour_singular,
                            qte, qte, sender, when, formatNumbersInText(senderFromStyle));
                else
                    message = context.getResources().getQuantityString(R.plurals.prompt_hangout_hour_plural,
                            qte, qte, sender, when, formatNumbersInText(senderFromStyle));
            }
        }
        return new NotificationItem(message, bg, title, body, when);
    }
}
