/*
 * Builds a missed-call prompt, choosing a single-call or multiple-call form by comparing the
 * notification title with R.string.prompt_multi_missedcall_title. The single form formats the text
 * as a phone number and keeps the raw text as the body. The multiple form speaks the text and uses
 * it as the title. On a secure lock screen the single form gives only the time under a fixed
 * title.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

public class MissedCallFormatter extends BaseNotificationParser {

    public MissedCallFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        String when = notificationInfo.time;
        Context context = getContext();
        int hour = AovUtils.getHourOfDay(context, when);
        String message = "";
        String title = notificationInfo.title.toString();
        String body = "";
        String text = notificationInfo.text.toString();
        // Computed from the original title, before any branch below replaces it.
        boolean isUnknown = isUnknownCaller(context,title);
        Bitmap bg = null;
        if (isKeyguardSecureLocked()) {
            if (isUnknown) {
                title = context.getString(R.string.prompt_missedcall_title);
                message = context.getResources().getQuantityString(R.plurals.prompt_single_missedcall_secure,hour,when);
            } else {
                message = context.getResources().getQuantityString(R.plurals.prompt_multi_missedcall_secure,hour,
                        text, when);
            }
        } else {
            bg = notificationInfo.bigPicture;
            if (isUnknown) {
                String number = formatPhoneNumber(text);
                message = context.getResources().getQuantityString(R.plurals.prompt_single_missedcall,hour,
                        number, when);
                body = text;
            } else {
                message = context.getResources().getQuantityString(R.plurals.prompt_multi_missedcall,hour,
                        text, when);
                title = text;
            }
        }
        return new NotificationItem(message, bg, title, body, when);

    }

    /**
     * Returns false only when the caller text equals R.string.prompt_multi_missedcall_title,
     * ignoring case. A text equal to R.string.none, and any other text, count as unknown.
     */
    private boolean isUnknownCaller(Context context, String caller) {
        boolean unknown = true;
        if (context.getString(R.string.none).equalsIgnoreCase(caller)) {
            return unknown;
        }
        if (caller.equalsIgnoreCase(context.getString(R.string.prompt_multi_missedcall_title))) {
            unknown = false;
        }
        return unknown;
    }
}
