package com.motorola.audiomonitor.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.AOVWhatsNewActivity;
import com.motorola.audiomonitor.uis.SettingSwitchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

/**
 * A discovery notification scheduled by the app comes up from its alarm, leads to the
 * what's-new screen, and stops coming once the user has taken it up or seen it enough.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        // The manager keeps the first context it saw; each test has a new application.
        Field instance = DiscoveryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Voice on and a phrase trained, the monitor running.
        phone = new Phone().trainedPhrase("hello phone").alwaysOnVoice(true);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** Lets broadcasts arrive, and runs the services they start as the system would. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (type == DiscoveryIntentService.class) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                            .create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fires the alarms that are due now. */
    private void fireAlarms() throws PendingIntent.CanceledException {
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = shadowOf(alarms).getNextScheduledAlarm()) != null) {
            assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis());
            alarm.operation.send();
            deliver();
        }
    }

    private int doMoreCount() {
        return app.getSharedPreferences("discovery_prefs", Context.MODE_PRIVATE)
                .getInt("DO_MORE_WHILE_LOCKED_count", 0);
    }

    @Test
    public void alarmPostsTheNotificationThatLeadsToWhatsNew() throws Exception {
        // The secure keyguard was dismissed by voice: the app weaves in its discovery notification.
        assertTrue(DiscoveryManager.getInstance(app).scheduleNotification(DiscoveryMode.DO_MORE_WHILE_LOCKED));
        fireAlarms();

        Notification note = shadowOf(notifications).getNotification(R.drawable.ic_voice_training);
        assertEquals(app.getString(R.string.do_more_locked), shadowOf(note).getContentTitle().toString());
        assertEquals(app.getString(R.string.do_more_while_locked_text), shadowOf(note).getContentText().toString());

        // Swiping it away counts it as seen.
        note.deleteIntent.send();
        deliver();
        assertEquals(1, doMoreCount());

        // Touching it opens the launcher's router with the mode, which counts it and shows what's new.
        Intent touched = shadowOf(note.contentIntent).getSavedIntent();
        SettingSwitchActivity router = Robolectric.buildActivity(SettingSwitchActivity.class, touched).setup().get();
        assertEquals(2, doMoreCount());
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(AOVWhatsNewActivity.class.getName(), next.getComponent().getClassName());

        // Taking it up turns the option on; the notification then stops coming.
        AOVWhatsNewActivity whatsNew = Robolectric.buildActivity(AOVWhatsNewActivity.class, next).setup().get();
        whatsNew.onConfirm(null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lock_bypass_google_now", false));
        assertFalse(DiscoveryManager.getInstance(app).scheduleNotification(DiscoveryMode.DO_MORE_WHILE_LOCKED));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Sends the one alarm that is set, whatever its time, and returns the notification it posts. */
    private Notification alarmNotification() throws PendingIntent.CanceledException {
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        deliver();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        return shadowOf(notifications).getNotification(R.drawable.vc_notify_discovery);
    }

    @Test
    public void leavingTheCarAndPuttingOffTrainingBringTheirNotifications() throws Exception {
        app.sendBroadcast(new Intent("com.motorola.context.CONTEXT_CHANGE")
                .putExtra("com.motorola.context.state", "InVehicle"));
        deliver();
        app.sendBroadcast(new Intent("com.motorola.context.CONTEXT_CHANGE")
                .putExtra("com.motorola.context.state", "OnFoot"));
        deliver();
        assertTrue(shadowOf(alarmNotification()).getContentText().toString()
                .endsWith(app.getString(R.string.discovery_drive_mode_activated)));

        app.sendBroadcast(new Intent("com.motorola.audiomonitor.action.TRAINING_DELAYED"));
        deliver();
        Notification note = alarmNotification();
        assertEquals(app.getString(R.string.discovery_training_title), shadowOf(note).getContentTitle().toString());
        assertEquals(app.getString(R.string.discovery_training_delay), shadowOf(note).getContentText().toString());
    }

    @Test
    public void unknownModeShowsNothingAndSetupClearsCountUp() throws Exception {
        app.sendBroadcast(new Intent("com.motorola.audiomonitor.action.SHOW_DISCOVERY_NOTIFICATION")
                .putExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE", "NO_SUCH_MODE"));
        deliver();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Setup clears its notification three times: the mode has been seen enough.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent("com.motorola.audiomonitor.action.CLEAR_SETUP_NOTIFICATION")
                    .putExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE", "DO_MORE_WHILE_LOCKED"));
            deliver();
        }
        assertEquals(3, doMoreCount());
        assertFalse(DiscoveryManager.getInstance(app).scheduleNotification(DiscoveryMode.DO_MORE_WHILE_LOCKED));
    }
}
