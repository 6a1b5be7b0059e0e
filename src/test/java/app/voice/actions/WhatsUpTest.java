/*
 * Tests the "what's up" flow, which reads notifications aloud, on the simulated phone. setUp
 * installs a messaging package, names it in a settings list, boots the phone, reads the recogniser
 * session by reflection, and creates the NotificationService without binding it. Each test adds
 * its notifications, binds the service, waits, then speaks the command and builds the speak-now
 * screen. paceSpeech wraps the speech engine's progress listener in PacedEngine, so each "sentence
 * done" report is delayed and the notification card stays up long enough to be touched. Every test
 * ends by waiting for the session to return to PHRASE_DETECT.
 */
package app.voice.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.RecogController;
import com.motorola.audiomonitor.actions.utils.notification.NotificationService;
import com.motorola.audiomonitor.uis.AOVActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * What's up: the notifications the listener service was handed are read aloud after
 * "what's up", and a touch on the card being read opens it; with none, the user hears so.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsUpTest {

    private Phone phone;
    /**
     * Read from the monitor's "recognizer" field once the phone is listening; its "state" field is
     * what state() polls.
     */
    private RecogController session;
    private ServiceController<NotificationService> listener;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        PackageInfo mms = new PackageInfo();
        mms.packageName = "com.android.mms";
        mms.applicationInfo = new ApplicationInfo();
        mms.applicationInfo.packageName = mms.packageName;
        mms.applicationInfo.nonLocalizedLabel = "Messaging";
        mms.applicationInfo.targetSdkVersion = 35;
        shadowOf(phone.app.getPackageManager()).installPackage(mms);
        MotorolaSettings.putString(phone.app.getContentResolver(), MotorolaSettings.SN_WHITE_LIST,
                "com.android.mms");
        MonitorService monitor = phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot()
                .listening();
        session = ReflectionHelpers.getField(monitor, "recognizer");
        // Created but not bound, so a test can add active notifications before the service is
        // first bound.
        listener = Robolectric.buildService(NotificationService.class).create();
    }

    @After
    public void tearDown() {
        // The service is unbound before it is destroyed, and both happen before the phone shuts
        // down.
        listener.unbind().destroy();
        phone.shutdown();
    }

    @Test
    public void notificationsAreReadAndTheTouchedOneOpens() throws Exception {
        Context messaging = phone.app.createPackageContext("com.android.mms", 0);
        Intent thread = new Intent(Intent.ACTION_VIEW).setPackage("com.android.mms");
        Notification message = new Notification.Builder(messaging, "sms")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Ann Lee").setContentText("Lunch at noon?")
                .setWhen(System.currentTimeMillis()).setShowWhen(true)
                .setContentIntent(PendingIntent.getActivity(messaging, 0, thread,
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Already showing when the system binds the listener, as after a boot.
        shadowOf(listener.get()).addActiveNotification("com.android.mms", 7, message);
        listener.bind();
        // The service gets 1.5 s of simulated time after binding before the trigger is spoken.
        phone.idle(1500);

        phone.say("hello phone", "what's up");
        ActivityController<AOVActivity> screen = speakNowScreen();
        // The message's card shows while it is read; the user touches it.
        phone.waitUntil("message read", () -> paceSpeech() && phone.spoken().contains("ann lee"));
        phone.waitUntil("card shown", () -> paceSpeech() && card(screen) != null);
        card(screen).performClick();
        Intent opened = phone.nextActivity("message opened");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.android.mms", opened.getPackage());
        listeningAgain();

        // A second "what's up" reads a message of three lines; the user touches its card as its
        // last line is read, and it opens.
        Notification lines = new Notification.Builder(messaging, "sms")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Bob Stone").setContentText("Running late\nGo ahead\nSee you")
                .setContentIntent(PendingIntent.getActivity(messaging, 1, thread,
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        String key = shadowOf(listener.get()).addActiveNotification("com.android.mms", 8, lines);
        // The service is already bound, so the new notification is delivered by calling
        // onNotificationPosted directly.
        listener.get().onNotificationPosted(listener.get().getActiveNotifications(
                new String[] {key})[0]);
        phone.idle(500);
        phone.say("hello phone", "what's up");
        ActivityController<AOVActivity> again = speakNowScreen();
        phone.waitUntil("card shown", () -> paceSpeech() && card(again) != null);
        // The message has three lines, and the card is shown as its reading starts; at 800 ms a
        // report, the third line is done about 2400 ms later.
        long lastLine = SystemClock.uptimeMillis() + 3 * ENGINE_MS;
        phone.waitUntil("last line read", () -> SystemClock.uptimeMillis() >= lastLine);
        card(again).performClick();
        assertEquals("com.android.mms", phone.nextActivity("message opened").getPackage());
        listeningAgain();
    }

    @Test
    public void notificationsReadToTheEndAreCleared() throws Exception {
        Context messaging = phone.app.createPackageContext("com.android.mms", 0);
        Notification message = new Notification.Builder(messaging, "sms")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Ann Lee").setContentText("Lunch at noon?")
                .setWhen(System.currentTimeMillis()).setShowWhen(true)
                .build();
        shadowOf(listener.get()).addActiveNotification("com.android.mms", 7, message);
        listener.bind();
        phone.idle(1500);

        phone.say("hello phone", "what's up");
        speakNowScreen();
        phone.waitUntil("message read", () -> phone.spoken().contains("ann lee"));
        listeningAgain();
        assertTrue(shadowOf(phone.app).getBroadcastIntents().stream().anyMatch(
                sent -> "com.motorola.audiomonitor.clearnotifications".equals(sent.getAction())));
    }

    @Test
    public void withNoNotificationsTheUserHearsSo() {
        listener.bind();
        phone.idle(1500);
        phone.say("hello phone", "what's up");
        speakNowScreen();
        phone.waitUntil("nothing new said", () -> !phone.spoken().isEmpty());
        assertTrue(phone.spoken(), phone.spoken().contains("no new notifications"));
        listeningAgain();
    }

    private View card(ActivityController<AOVActivity> screen) {
        // The card counts as shown only while the detail frame is visible. The touch target is a
        // separate view.
        View details = screen.get().findViewById(R.id.notification_detail_frame);
        return details != null && details.getVisibility() == View.VISIBLE
                ? screen.get().findViewById(R.id.notification_touchview) : null;
    }

    /**
     * Remembers which engine instance is already wrapped, so each instance is wrapped only once
     * and a new one is wrapped again.
     */
    private TextToSpeech paced;

    /**
     * The engine takes its time to speak, as a phone's does (Robolectric's reports each sentence
     * done at once): each report of a sentence done comes ENGINE_MS after the one before.
     */
    private boolean paceSpeech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Wrapping waits until the app has set its own progress listener on the engine, because
        // that listener is what PacedEngine forwards to.
        if (tts != null && tts != paced && shadowOf(tts).getUtteranceProgressListener() != null) {
            paced = tts;
            tts.setOnUtteranceProgressListener(new PacedEngine(
                    shadowOf(tts).getUtteranceProgressListener()));
        }
        return true;
    }

    /**
     * Simulated time between two "sentence done" reports.
     */
    private static final long ENGINE_MS = 800;

    private static final class PacedEngine extends UtteranceProgressListener {
        private final UtteranceProgressListener app;
        private final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Uptime at which the most recent delayed report fires. It starts at 0, so the first
         * report counts from the current time.
         */
        private long busyUntil;

        PacedEngine(UtteranceProgressListener app) {
            this.app = app;
        }

        @Override
        public void onStart(String id) {
            // Start and error reports pass through at once; only done reports are delayed.
            app.onStart(id);
        }

        @Override
        public void onDone(String id) {
            // Reports arriving at 1000 and 1100 ms are delivered at 1800 and 2600 ms (max(1800,
            // 1100) + 800), so reports are always spaced ENGINE_MS apart even when the real engine
            // sends them at the same moment.
            busyUntil = Math.max(busyUntil, SystemClock.uptimeMillis()) + ENGINE_MS;
            // postAtTime is based on uptimeMillis, the same clock used for busyUntil.
            main.postAtTime(() -> app.onDone(id), busyUntil);
        }

        @Override
        public void onError(String id) {
            app.onError(id);
        }
    }

    private ActivityController<AOVActivity> speakNowScreen() {
        Intent intent = phone.nextActivity("speak-now screen");
        assertEquals(AOVActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built only after the session reaches SPEECH_DETECT, and it is built from
        // the intent that started it.
        phone.waitUntil("listening for a command", () -> state().equals("SPEECH_DETECT"));
        return Robolectric.buildActivity(AOVActivity.class, intent).setup();
    }

    private void listeningAgain() {
        phone.waitUntil("listening again", () -> state().equals("PHRASE_DETECT"));
    }

    /** The session's state (RecogController.state). */
    private String state() {
        return String.valueOf(ReflectionHelpers.<Object>getField(session, "state"));
    }
}
