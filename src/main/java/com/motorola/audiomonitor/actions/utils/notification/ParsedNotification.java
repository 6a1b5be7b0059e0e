/*
 * Copies what the app needs from a StatusBarNotification into a plain object: identity, priority,
 * time text, icons and the title and text extras. fromStatusBarNotification drops notifications
 * that are ongoing, not clearable or below default priority. It then compares the content view
 * layouts with the ids held by NotificationManager2. Standard layouts have their extras copied as
 * they are. Custom layouts, or empty extras, are rendered into views whose visible texts are read
 * in order. Icons are resolved from the posting package's resources and turned into bitmaps.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;

public class ParsedNotification {
    private static final String TAG = "AMonitor." + ParsedNotification.class.getSimpleName();
    /**
     * True only when the notification had a big content view; read through isBigContentPresent.
     */
    private boolean bigContentPresent;

    public int icon;
    public CharSequence tickerText;
    public Bitmap largeIcon;
    public Bitmap smallIcon;
    public Bundle extras = new Bundle();
    public String tag;
    public int id;
    public int bigLayoutId;
    public int layoutId;
    public PendingIntent contentIntent;
    public String packageName;
    public int priority;
    public String timeText;

    public static ParsedNotification fromStatusBarNotification(StatusBarNotification notif, Context context) {
        if (notif == null) {
            return null;
        }

        Notification n = notif.getNotification();
        // Ongoing and no-clear notifications are rejected, except one with id 5 from
        // com.android.phone, which passes with those flags set.
        if (n == null || (((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ||
                (n.flags & Notification.FLAG_NO_CLEAR) != 0) &&
                !("com.android.phone".equals(notif.getPackageName()) && notif.getId() == 5))) {
            return null;
        }

        if (n.priority < Notification.PRIORITY_DEFAULT) {
            return null;
        }


        ParsedNotification notification = new ParsedNotification();
        if(n.bigContentView != null)
        {
            notification.bigLayoutId = n.bigContentView.getLayoutId();
            notification.bigContentPresent = true;
        }else {
            notification.bigContentPresent = false;
        }

        if(n.contentView != null){
            notification.layoutId = n.contentView.getLayoutId();
        }

        // Ends true only when a content view is present and its layout id matches none of the
        // standard ids. A notification with no content view counts as standard.
        boolean customStyle = true;
        notification.packageName = notif.getPackageName();
        notification.tag = notif.getTag();
        notification.id = notif.getId();
        notification.priority = n.priority;
        notification.contentIntent = n.contentIntent;
        notification.timeText = formatTime(context,n.when);
        notification.icon = n.icon;
        notification.smallIcon = loadIcon(context, notification.packageName, n.icon, n.iconLevel);
        notification.tickerText = n.tickerText;
        notification.largeIcon = n.largeIcon;
        if (n.bigContentView != null) {
            int layoutId = n.bigContentView.getLayoutId();
            // These lookups call NotificationManager2.getInstance() without a null check, so a
            // notification with a content view needs that instance to exist.
            if (layoutId == NotificationManager2.getInstance().bigBaseLayoutId ||
                    layoutId == NotificationManager2.getInstance().bigTextLayoutId ||
                    layoutId == NotificationManager2.getInstance().bigPictureLayoutId ||
                    layoutId == NotificationManager2.getInstance().inboxLayoutId) {
                customStyle = false;
            } else {
                if (EulaManager.enabled) {
                    Log.d(TAG,"notification with custom big style");
                }
                customStyle = true;
            }
        } else if (n.contentView != null) {
            if (n.contentView.getLayoutId() == NotificationManager2.getInstance().baseLayoutId) {
                customStyle = false;
            } else {
                customStyle = true;
                if (EulaManager.enabled) {
                    Log.d(TAG,"notification with custom small style");
                }
            }
        } else {
            customStyle = false;
        }

        Bundle extras = n.extras;
        // Text is read from the rendered view when the layout is custom or the extras are missing
        // or empty. Otherwise the extras are copied into this object's own bundle.
        if(customStyle || extras == null || extras.isEmpty()){
            extractText(context, notification.extras, n);
        }else{
            notification.extras.putAll(extras);
        }
        return notification;
    }

    /**
     * Renders the big content view if present, else the normal one, and maps the first three
     * visible texts to title, text and sub text in that order. Fewer texts leave the later keys
     * unset. Example: the texts "Ann", "Hello" and "2 new" fill all three keys.
     */
    private static void extractText(Context context, Bundle extras, Notification n) {
        View view = null;
        if (n.bigContentView != null) {
            view = n.bigContentView.apply(context, null);
        } else if (n.contentView != null) {
            view = n.contentView.apply(context, null);
        }

        if (view != null) {
            // Extract the text
            if (view instanceof ViewGroup) {
                ArrayList<CharSequence> text = new ArrayList<>();
                collectText((ViewGroup) view, text);
                int num = text.size();
                if (num > 0) {
                    extras.putCharSequence(Notification.EXTRA_TITLE, text.get(0));
                }
                if (num > 1) {
                    extras.putCharSequence(Notification.EXTRA_TEXT, text.get(1));
                }
                if (num > 2) {
                    extras.putCharSequence(Notification.EXTRA_SUB_TEXT, text.get(2));
                }
            }
        }
    }

    /**
     * Walks children depth first in child order, skipping any view that is not visible together
     * with its subtree.
     */
    private static void collectText(ViewGroup vg, ArrayList<CharSequence> text) {
        final int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup) {
                collectText((ViewGroup) child, text);
            } else if (child instanceof TextView) {
                TextView tv = (TextView) child;
                text.add(tv.getText());
                // The return ends only this level once more than three texts are held. Enclosing
                // groups keep adding, but only the first three texts are used.
                if (text.size() > 3) {
                    return;
                }
            }
        }
    }

    /**
     * Returns null for a time of 0 or less. Otherwise it returns the time of day in the user's 12-
     * or 24-hour format, without the date.
     */
    private static String formatTime(Context context, long when) {
        if (when <= 0) {
            return null;
        }
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        return format.format(when);
    }

    /**
     * Looks the icon up in the posting package's resources, or in this app's when the package is
     * null. Returns null for an id of 0, an unknown package or a failed lookup. Only
     * BitmapDrawable and LevelListDrawable yield a bitmap; any other drawable type gives null.
     */
    private static Bitmap loadIcon(Context context, String packageName, int icon, int level) {
        int resId = icon;
        if (resId == 0) {
            return null;
        }

        Resources r;
        if (packageName != null) {
            try {
                r = context.getPackageManager().getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            r = context.getResources();
        }

        Drawable d;
        try {
            d = r.getDrawable(resId);
        } catch (RuntimeException e) {
            d = null;
            Log.d(TAG, "Icon not found in "
                            + (packageName != null ? packageName : "<system>")
                            + ": "
                            + Integer.toHexString(resId)
            );
        }
        if (d == null) {
            return null;
        }

        Bitmap bitmap = null;
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bitmap = bd.getBitmap();
        } else if (d instanceof LevelListDrawable) {
            bitmap = drawableToBitmap(d, level);
        }
        return bitmap;
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. Returns null when
     * either size is 0 or less, and sets the level only when it is above 0.
     */
    private static Bitmap drawableToBitmap(Drawable d, int level) {
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        if (level > 0) {
            d.setLevel(level);
        }
        Bitmap bmp;
        bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bmp;
    }

    public boolean isBigContentPresent() {
        return bigContentPresent;
    }
}
