/*
 * Turns parsed notification records into NotificationItem objects. findNotifications fills a list
 * from the NotificationManager2 singleton, groups it by sender with GenericFormatter, then has the
 * shared ParserRegistry parse each grouped entry by its package name and copies that entry's
 * content intent onto the result. isAllowedPackage is a separate filter for excluded packages.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.audiomonitor.actions.utils.notification.GenericFormatter;
import com.motorola.audiomonitor.actions.utils.notification.NotificationManager2;
import com.motorola.audiomonitor.actions.utils.notification.ParsedNotificationInfo;
import com.motorola.audiomonitor.actions.utils.notification.ParserRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationItemProvider {

    /**
     * Created once per provider and reused both for grouping and for parsing each item.
     */
    private ParserRegistry contactReader;

    public NotificationItemProvider(Context context) {
        contactReader = new ParserRegistry(context);
    }

    public List findNotifications(Context context, int maxHeaderLines) {
        List items = new ArrayList();
        ArrayList notifications = new ArrayList();

        NotificationManager2.getInstance().drainParsedInfo(notifications);

        GenericFormatter formatter = new GenericFormatter(context);
        List groupedNotifications = formatter.groupBySender(contactReader, notifications, maxHeaderLines);

        for (Iterator i = groupedNotifications.iterator(); i.hasNext();) {
            ParsedNotificationInfo notificationInfo = (ParsedNotificationInfo) i.next();
            NotificationItem item = this.contactReader.parse(notificationInfo.packageName, notificationInfo);
            item.contentIntent = notificationInfo.contentIntent;
            items.add(item);
        }

        return items;
    }

    /**
     * Returns false only for the four listed package names; any other value, including null, is
     * allowed because TextUtils.equals treats null as unequal to each listed name.
     */
    public static boolean isAllowedPackage(String packageName) {
        return !TextUtils.equals(packageName, "android") &&
                !TextUtils.equals(packageName, "com.google.android.googlequicksearchbox") &&
                !TextUtils.equals(packageName, "com.motorola.tools.batterytracer") &&
                !TextUtils.equals(packageName, "com.motorola.bug2go");
    }
}
