/*
 * Decides whether to show or schedule one-time "discovery" notifications for each DiscoveryMode,
 * using state kept in a private SharedPreferences file: per-mode display counts, a drive-mode
 * flag, setup and training-delay timestamps, and a counter for alarm request codes.
 * scheduleNotification and showNotification both check shouldNotify first. shouldNotify combines
 * an opt-out preference, the per-mode count limit from hasReachedLimit, locale support and a
 * per-mode condition. Scheduling sets an RTC alarm that broadcasts SHOW_DISCOVERY_NOTIFICATION
 * with the mode name as an extra. Showing posts a notification that opens SettingSwitchActivity
 * and, on dismissal, broadcasts to DiscoveryReceiver. Counts move only through incrementCount and
 * resetCount, and the four synchronized public methods share the static lock with getInstance.
 */
package com.motorola.audiomonitor.discovery;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.SettingSwitchActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.ContactNameProvider;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.Locale;
import java.util.Map;

/**
 * DiscoveryManager controls the scheduling and display of
 * discovery notifications.
 */

public class DiscoveryManager {
    private static final String TAG = "AMonitor." + DiscoveryManager.class.getSimpleName();

    /**
     * This is the file for this class's own state; shouldNotify also reads monitor_status from a
     * separate preferences file.
     */
    private static final String SHARED_PREFS_NAME = "discovery_prefs";

    /**
     * Written by recordNotificationTime, which incrementCount calls for every mode except
     * DO_MORE_WHILE_LOCKED.
     */
    private static final String KEY_PREV_START_NOTIFICATION_TIME = "prev_start_notification_time";
    private static final String KEY_SETUP_COMPLETE_TIME = "setup_complete_time";
    private static final String KEY_DRIVE_MODE_ACTIVATED = "drive_mode_activated";
    /**
     * Holds the wall-clock millis from markTrainingDelayed; getTrainingDelayedElapsed treats a
     * missing value as -1.
     */
    private static final String KEY_TRAINING_DELAYED_TIME = "training_delayed_time";
    /**
     * Holds the next request code for alarm PendingIntents, so each scheduled alarm gets its own
     * code.
     */
    private static final String KEY_REQUEST_ID = "request_id";

    private final Context context;
    private final SharedPreferences prefs;
    private final ContactNameProvider contactLookup;

    /**
     * Static, so one monitor guards singleton creation as well as the synchronized schedule, show,
     * cancel and refresh methods; the preference setters do not take it.
     */
    private final static Object lock = new Object();
    private static DiscoveryManager instance = null;

    /**
     * The Context is kept for the singleton's whole life and is also used to build contactLookup.
     */
    private DiscoveryManager(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        this.contactLookup =  new ContactNameProvider(this.context);
    }

    /**
     * Returns null for a null context; otherwise the first context passed creates the instance,
     * and contexts passed later are ignored.
     */
    public static DiscoveryManager getInstance(Context context) {
        synchronized (lock) {
            if (context == null) {
                return null;
            }
            if (instance == null) {
                instance = new DiscoveryManager(context);
            }
            return instance;
        }
    }

    /**
     * Schedule an alarm to sound the notification at a date in the future
     * @param mode the Mode of notification to display
     * @return true if the mode should be notified
     */
    public boolean scheduleNotification(DiscoveryMode mode) {
        // refreshSchedules calls this while already holding lock; Java monitors are reentrant, so
        // the nested synchronized block does not block.
        synchronized (lock) {
            boolean notificationScheduled = false;
            if (shouldNotify(mode)) {
                long now = System.currentTimeMillis();
                switch (mode) {
                    case DO_MORE_WHILE_LOCKED:
                        scheduleAlarm(mode, System.currentTimeMillis());
                        break;
                    case DRIVE_MODE_ACTIVATED:
                        // Delays the alarm by 10 minutes (10 × 60 × 1000 = 600,000 ms).
                        scheduleAlarm(mode, now + 10 * 60 * 1000);
                        break;
                    case TRAINING_DELAYED:
                        // Returns -1 when markTrainingDelayed has never run, which is the case
                        // skipped below.
                        long timeElapsed = getTrainingDelayedElapsed();
                        if (timeElapsed < 0) {
                            Log.w(TAG, "No training delayed time, skipping notification");
                            return notificationScheduled;
                        }
                        // The alarm is due 12 hours (43,200,000 ms) after the delay was recorded;
                        // for example, 2 h elapsed leaves 10 h, while 13 h elapsed gives a
                        // negative value, which fires immediately.
                        long timeRemaining = 12 * 60 * 60 * 1000 - timeElapsed;
                        if (timeRemaining > 0) {
                            scheduleAlarm(mode, now + timeRemaining);
                        } else {
                            scheduleAlarm(mode, now);
                        }
                        break;
                    default:
                        Log.w(TAG, "Unknown discovery mode, skip scheduling notification");
                        break;
                }
                notificationScheduled = true;
            }
            return notificationScheduled;
        }
    }

    /**
     * Display a notification immediately
     * @param mode the Mode of notification to display
     */
    public boolean showNotification(DiscoveryMode mode) {
        // Posting does not change the stored count, so hasReachedLimit only moves when
        // incrementCount or resetCount runs.
        synchronized (lock) {
            boolean notified = false;
            if (shouldNotify(mode)) {
                notified = true;
                NotificationManager nmgr = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The content intent targets an activity and the delete intent targets a
                // broadcast, so sharing a request code does not make one replace the other;
                // FLAG_CANCEL_CURRENT only replaces an earlier intent of the same kind for that
                // mode.
                PendingIntent contentIntent = createContentIntent(mode);
                PendingIntent deleteIntent = createDeleteIntent(mode);
                String title = getTitle(mode);
                String text = getText(mode);
                Notification note = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.vc_notify_discovery)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(text)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(text))
                    .build();
                // The icon resource id serves as the notification id, so every mode except
                // DO_MORE_WHILE_LOCKED shares one id, and a newer notification replaces an older
                // one.
                nmgr.notify(getIconResId(mode), note);
            }
            return notified;
        }
    }

    private PendingIntent createContentIntent(DiscoveryMode mode) {
        Intent intent = new Intent(context.getApplicationContext(), SettingSwitchActivity.class);
        // The mode travels as its enum name string under this extra key, the same key that
        // scheduleAlarm uses.
        intent.putExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE", mode.name());
        return PendingIntent.getActivity(context.getApplicationContext(), getRequestCode(mode), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createDeleteIntent(DiscoveryMode mode) {
        Intent intent = new Intent(context.getApplicationContext(), DiscoveryReceiver.class);
        // Only DO_MORE_WHILE_LOCKED gets an action; for every other mode the action is null.
        intent.setAction(getNotificationAction(mode));
        intent.putExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE", mode.name());
        return PendingIntent.getBroadcast(context.getApplicationContext(), getRequestCode(mode), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private String getNotificationAction(DiscoveryMode mode) {
        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                return "com.motorola.audiomonitor.action.ACTION_INCREMENT_DO_MORE";
        }
        return null;
    }

    /**
     * Request codes are 102 for DO_MORE_WHILE_LOCKED and 100 for all other modes.
     */
    private int getRequestCode(DiscoveryMode mode) {
        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                return 102;
        }
        return 100;
    }

    private int getIconResId(DiscoveryMode mode) {
        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                return R.drawable.ic_voice_training;
        }
        return R.drawable.vc_notify_discovery;
    }

    /**
     * Cancel a discovery notification
     */
    public boolean cancelNotification() {
        synchronized (lock) {
            NotificationManager nmgr = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears only the notification id shared by modes other than DO_MORE_WHILE_LOCKED; a
            // DO_MORE_WHILE_LOCKED notification, posted under ic_voice_training, stays visible.
            nmgr.cancel(R.drawable.vc_notify_discovery);
            return true;
        }
    }

    /**
     * Refresh the drive mode flag and the training delayed schedule
     * @return always true
     */
    public boolean refreshSchedules() {
        synchronized (lock) {
            // Clears the stored drive flag while the one-time drive notification is still unshown,
            // so a later shouldNotify(DRIVE_MODE_ACTIVATED) returns false until
            // setDriveModeActivated(true) runs again.
            if (!hasReachedLimit(DiscoveryMode.DRIVE_MODE_ACTIVATED)) {
                setDriveModeActivated(false);
            }
            // The remaining delay is recomputed from the stored timestamp, so the alarm stays due
            // 12 hours after markTrainingDelayed, whenever this runs.
            if (getTrainingDelayedElapsed() > 0 &&
                    !hasReachedLimit(DiscoveryMode.TRAINING_DELAYED)) {
                scheduleNotification(DiscoveryMode.TRAINING_DELAYED);
            }
            return true;
        }
    }

    /**
     * Store activation of drive mode until notification is displayed
     * @param activated true if drive mode is activated
     * @return true if preference is set
     */
    public boolean setDriveModeActivated(boolean activated) {
        // apply() writes to disk asynchronously, but later reads through prefs see the new value
        // at once; the method returns true whatever happens to the write.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DRIVE_MODE_ACTIVATED, activated);
        editor.apply();
        return true;
    }

    /**
     * Get preference of whether to display notification on drive mode activation
     * @return true if activation notification should be displayed
     */
    public boolean isDriveModeActivated() {
        return prefs.getBoolean(KEY_DRIVE_MODE_ACTIVATED, false);
    }

    /**
     * Store the time at which setup was completed
     * @return true if preference is set
     */
    public boolean markSetupComplete() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_SETUP_COMPLETE_TIME, System.currentTimeMillis());
        editor.apply();
        return true;
    }

    /**
     * Record the current time as the previous notification start time
     * @return true if preference is set
     */
    public boolean recordNotificationTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_PREV_START_NOTIFICATION_TIME, System.currentTimeMillis());
        editor.apply();
        return true;
    }

    /**
     * Record the time at which the user has opted to delay training
     * @return true if preference is set
     */
    public boolean markTrainingDelayed() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_TRAINING_DELAYED_TIME, System.currentTimeMillis());
        editor.apply();
        return true;
    }

    /**
     * Get the number of milliseconds passed since
     * the training was delayed
     * @return milliseconds since training delayed
     */
    private long getTrainingDelayedElapsed() {
        // -1 is the sentinel for "never marked", and the caller tests for it.
        long delayedTime = prefs.getLong(KEY_TRAINING_DELAYED_TIME, -1);
        if (delayedTime < 0) {
            return delayedTime;
        } else {
            // Based on the wall clock, so the result depends on System.currentTimeMillis at both
            // the mark and the check.
            return System.currentTimeMillis() - delayedTime;
        }
    }

    /**
     * Get the number of times a certain discovery
     * mode has been presented
     * @param mode the Mode of notification whose
     *             display count should be retrieved
     */
    private int getNotificationCount(DiscoveryMode mode) {
        // The key is the mode name plus "_count", for example "TRAINING_DELAYED_count"; a missing
        // key counts as 0.
        String key = getCountKey(mode);
        return prefs.getInt(key, 0);
    }

    /**
     * Increment the number of times a certain
     * discovery mode has been presented
     * @param mode the Mode of notification whose
     *             display count should be incremented
     */
    public void incrementCount(DiscoveryMode mode) {
        // DO_MORE_WHILE_LOCKED increments do not update the previous-notification timestamp.
        if (mode != DiscoveryMode.DO_MORE_WHILE_LOCKED) {
            recordNotificationTime();
        }
        String key = getCountKey(mode);
        // Read-increment-write without the lock: for example, a stored 2 becomes 3, which for
        // DO_MORE_WHILE_LOCKED meets its limit of 3.
        int count = prefs.getInt(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, ++count);
        editor.apply();
    }

    /**
     * Reset the notification count for the corresponding mode
     * to its maximum, so that no more of these notifications
     * will be shown.
     * @param mode the discovery mode whose count should be reset
     */
    public void resetCount(DiscoveryMode mode) {
        // Writing the maximum makes hasReachedLimit return true, so shouldNotify blocks this mode
        // from then on.
        String key = getCountKey(mode);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, getMaxCount(mode));
        editor.apply();
    }

    /**
     * These values must match the thresholds in hasReachedLimit, or resetCount would not stop the
     * mode; unknown modes get 0.
     */
    private int getMaxCount(DiscoveryMode mode) {
        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                return 3;
            case DRIVE_MODE_ACTIVATED:
                return 1;
            case TRAINING_DELAYED:
                return 1;
            case XEAR_CONNECTED:
                return 3;
            default:
                return 0;
        }
    }

    private String getCountKey(DiscoveryMode mode) {
        return mode.name() + "_count";
    }

    private void scheduleAlarm(DiscoveryMode mode, long time) {
        AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An implicit broadcast identified only by its action, carrying the mode name as an extra.
        Intent intent = new Intent("com.motorola.audiomonitor.action.SHOW_DISCOVERY_NOTIFICATION");
        intent.putExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE", mode.name());
        // Each call uses a fresh request code, so a new alarm does not overwrite a pending one;
        // FLAG_UPDATE_CURRENT would only matter if a code repeated.
        PendingIntent pi = PendingIntent.getBroadcast(context,
                nextRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.RTC uses wall-clock time and does not wake the device, so a due alarm fires
        // when the device is next awake.
        amgr.set(AlarmManager.RTC, time, pi);
    }

    /**
     * Returns the stored value and saves that value plus one; for example, the first call returns
     * 0 and stores 1.
     */
    private int nextRequestId() {
        int requestId = prefs.getInt(KEY_REQUEST_ID, 0);
        int nextRequestId = requestId;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_REQUEST_ID, nextRequestId + 1);
        editor.apply();
        return requestId;
    }

    private String getTitle(DiscoveryMode mode) {
        Resources res;
        String title = null;
        res = this.context.getResources();
        // DRIVE_MODE_ACTIVATED has no case here, so it falls to the app name as its title.
        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                title = res.getString(R.string.do_more_locked);
                break;
            case TRAINING_DELAYED:
                title = res.getString(R.string.discovery_training_title);
                break;
            case XEAR_CONNECTED:
                // The XEAR_CONNECTED title depends on whether the "customphrase" phrase is
                // installed; getText makes the same check for the body.
                if (AovUtils.isPhraseInstalled(context, "customphrase")) {
                    title = res.getString(R.string.xear_hands_free_title);
                } else {
                    title = res.getString(R.string.xear_teach_moto_voice_title);
                }
                break;
            default:
                title = res.getString(R.string.app_name);
                break;
        }
        return title;
    }

    private String getText(DiscoveryMode mode) {
        Resources res;
        String greeting = null;
        String firstName = null;
        String text = null;
        String defaultText = null;

        res = this.context.getResources();
        // The greeting is used only for DRIVE_MODE_ACTIVATED; other modes overwrite text or keep
        // discovery_default.
        greeting = res.getString(R.string.discovery_greeting);
        defaultText = res.getString(R.string.discovery_default);
        text = defaultText;

        Map<String, String> nameParts = null;
        nameParts = this.contactLookup.getNameParts();
        if (nameParts != null) {
            // "data2" is tried first, then "display_name"; if getNameParts returns null, firstName
            // stays null and no greeting is added.
            firstName = nameParts.get("data2");
            if (firstName == null) {
                firstName = nameParts.get("display_name");
            }
        }

        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                text = res.getString(R.string.do_more_while_locked_text);
                break;
            case TRAINING_DELAYED:
                text = res.getString(R.string.discovery_training_delay);
                break;
            case DRIVE_MODE_ACTIVATED:
                // Prefix the greeting only for short first names
                String label = res.getString(R.string.discovery_drive_mode_activated);
                // With a name like "Sam", the text becomes greeting + " Sam. " + label; a name of
                // 11 or more characters gets the label alone.
                if (firstName != null && firstName.length() <= 10 ) {
                   text = greeting + " "+ firstName + ". " + label;
                   break;
                } else {
                   text = label;
                   break;
                }
            case XEAR_CONNECTED:
                if (AovUtils.isPhraseInstalled(context, "customphrase")) {
                    text = res.getString(R.string.xear_hands_free);
                } else {
                    text = res.getString(R.string.xear_teach_moto_voice);
                }
                break;
            default:
                Log.w(TAG, "Unknown mode, sending back default text");
                break;
        }
        return text;
    }

    /**
     * Check whether a given mode of notification should be displayed
     * @param mode the Mode of notification which may or may not be displayed
     * @return true if the notification should be displayed
     */
    public boolean shouldNotify(DiscoveryMode mode) {
        boolean shouldShowNotification = false;
        // When opt_out is true, no mode is shown or scheduled.
        boolean optOut = AovUtils.getBooleanPref(context, "opt_out", false);
        // This local prefs hides the field and points at a different file, so monitor_status is
        // not read from discovery_prefs.
        SharedPreferences prefs = context.getSharedPreferences("com.motorola.audiomonitor_preferences", Context.MODE_PRIVATE);
        // Opt-out, limit and locale must all pass. Beyond that, DO_MORE_WHILE_LOCKED needs
        // monitor_status on and DRIVE_MODE_ACTIVATED the stored drive flag.
        if (!optOut && !hasReachedLimit(mode) && AovUtils.isLocaleSupported(Locale.getDefault()) ) {
            switch (mode) {
                case DO_MORE_WHILE_LOCKED:
                    shouldShowNotification = prefs.getBoolean("monitor_status", false);
                    break;
                case DRIVE_MODE_ACTIVATED:
                    shouldShowNotification = isDriveModeActivated();
                    break;
                case TRAINING_DELAYED:
                case XEAR_CONNECTED:
                    shouldShowNotification = true;
                    break;
                default:
                    Log.w(TAG, "Unexpected mode, returning should not be notified");
            }
        }
        return shouldShowNotification;
    }

    private boolean hasReachedLimit(DiscoveryMode mode) {
        boolean reachedLimit = false;
        int notifyCount = getNotificationCount(mode);
        // The count is logged only when EulaManager.enabled is set.
        if (EulaManager.enabled) {
            Log.d(TAG, "Notification Count =" + notifyCount + " for mode ::" + mode);
        }
        // Allow for customizable notification counts
        // depending on the mode of discovery
        switch (mode) {
            // Thresholds are 3, 1, 1 and 3, the same values getMaxCount returns for these modes.
            case DO_MORE_WHILE_LOCKED:
                if (notifyCount >= 3) {
                    reachedLimit = true;
                }
                break;
            case DRIVE_MODE_ACTIVATED:
                if (notifyCount >= 1) {
                    reachedLimit = true;
                }
                break;
            case TRAINING_DELAYED:
                if (notifyCount >= 1) {
                    reachedLimit = true;
                }
                break;
            case XEAR_CONNECTED:
                if (notifyCount >= 3) {
                    reachedLimit = true;
                }
                break;
            default:
                Log.w(TAG, "Unknown mode, marking all notifications as shown");
                // An unrecognized mode counts as exhausted, so shouldNotify rejects it before its
                // own switch runs.
                reachedLimit = true;
        }
        return reachedLimit;
    }
}
