/*
 * Builds a prompt that names the app and time for notifications that have no dedicated formatter,
 * and groups notification lists per app. parse speaks only the app and time on a secure lock
 * screen. It uses a shorter form for merged entries and includes the notification text otherwise.
 * groupBySender sets the isMerged flag that parse reads to choose the shorter form.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItemProvider;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

import java.util.ArrayList;
import java.util.List;

public class GenericFormatter extends BaseNotificationParser {

    public GenericFormatter(Context context) {
        super(context);
    }

    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo notificationInfo) {
        String message = "";
        String body = "";
        String when = notificationInfo.time;
        Context ctx = getContext();
        Bitmap bg = null;
        int hour = AovUtils.getHourOfDay(ctx, when);
        // A text equal to R.string.none is replaced with an empty one in the passed info itself,
        // so the caller's object changes and later readers see the empty text.
        if (ctx.getString(R.string.none).equalsIgnoreCase(notificationInfo.text.toString())) {
            notificationInfo.text = "";
        }
        String title = ctx.getString(R.string.prompt_generic_title,appName);

        if (isKeyguardSecureLocked()) {
            message = ctx.getResources().getQuantityString(R.plurals.prompt_generic_secure,hour, appName, when);
        } else {
            bg = notificationInfo.bigPicture;
            body = notificationInfo.text.toString();
            // A merged entry stands for several notifications of one app, so its message leaves
            // out the single notification text while the body still holds it.
            if (notificationInfo.isMerged) {
                message = ctx.getResources().getQuantityString(R.plurals.prompt_generic_multiple,hour, appName, when);
            } else {
                message = ctx.getResources().getQuantityString(R.plurals.prompt_generic,hour,appName, when,
                        notificationInfo.text);
            }
        }
        return new NotificationItem(message, bg, title, body, when);

    }

    /**
     * Walks the list in order and keeps entries from allowed packages, stopping after limit
     * entries. A limit of 0 or less still yields one. For unknown packages, later entries with the
     * same app name (ignoring case) are removed from the passed list. The last of them stands in
     * for the group, marked merged.
     */
    public List groupBySender(ParserRegistry pr, List list, int limit) {
     List retList = new ArrayList();
     ParsedNotificationInfo info;
     int counter = 0;
        // The bound is read again on each pass because the inner loop removes entries, and this
        // loop never visits removed entries.
        for (int iteratorInner = 0; iteratorInner < list.size(); iteratorInner++) {
            String pkg = ((ParsedNotificationInfo) list.get(iteratorInner)).packageName;
            if (NotificationItemProvider.isAllowedPackage(pkg)) {

                info = ((ParsedNotificationInfo) list.get(iteratorInner));

                if (pr.isUnknownPackage(pkg)) {
                    String appName = pr.getAppName(pkg);

                    // Example: given unknown-package entries A1, B, A2, A3, where the A entries
                    // share an app name, A2 and A3 are marked merged and removed, A3 is returned
                    // in place of A1, and the list is left as A1, B.
                    for (int d = iteratorInner + 1; d < list.size(); d++) {
                        String laterPackage = ((ParsedNotificationInfo) list.get(d)).packageName;
                        if (pr.isUnknownPackage(laterPackage)) {
                            String laterApp = pr.getAppName(laterPackage);
                            if (appName.equalsIgnoreCase(laterApp)) {
                                info = ((ParsedNotificationInfo) list.get(d));
                                info.isMerged = true;
                                list.remove(d);
                                // Steps back after a removal so that the entry shifted into this
                                // index is also checked.
                                d--;
                            }
                        }
                    }
                }
                retList.add(info);
                // Only entries from allowed packages count toward the limit; entries merged away
                // do not.
                counter++;
                if (counter >= limit)
                    break;
            }
        }
        return retList;
    }
}
