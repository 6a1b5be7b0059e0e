/*
 * Launches each listed screen under Robolectric with the extras it needs, runs the main looper
 * briefly, then pauses, stops and destroys it, recording any RuntimeException as a failure line
 * instead of stopping at the first. setUp pauses Choreographer frames, starts GreetingProvider and
 * SpeakNowAdapter with a do-nothing listener, and makes binding to MonitorService return that
 * service's binder. tearDown releases them in the reverse order. The single test ends by comparing
 * the collected failures with an empty list, so one run names every screen that broke.
 */
package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import app.speech.AskConfigParams;
import app.voice.actions.CommandResult;
import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.actions.utils.GreetingProvider;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.uis.training.ChoosePhraseActivity;
import com.motorola.audiomonitor.uis.training.TrainingCompletedActivity;
import com.motorola.audiomonitor.uis.training.TrainingTriggerRecordingActivity;
import com.motorola.audiomonitor.utils.ContactUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every screen of the manifest starts, with the extras its launchers give it, finds all its
 * resources and closes again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivitiesStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by start across all launches and checked only once at the end, so a failing screen
     * does not hide the ones after it.
     */
    private final List<String> failures = new ArrayList<String>();

    /**
     * Does nothing; the same instance goes to SpeakNowAdapter.init in setUp and to release in
     * tearDown.
     */
    private final ActionListener session = new ActionListener() {
        @Override
        public void onError() {
        }

        @Override
        public void onReady() {
        }
    };

    @Before
    public void setUp() {
        // Frames are delivered only as idle advances the looper's clock, so screens with running
        // animations still let the looper settle.
        ShadowChoreographer.setPaused(true);
        GreetingProvider.init(app, new Handler(Looper.getMainLooper()));
        // Screens that talk to the monitor service get its binder.
        MonitorService service = Robolectric.buildService(MonitorService.class).get();
        // Any bindService call for MonitorService from a screen is answered with this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorService.class), service.onBind(null));
        // Runs before SpeakNowAdapter.init, the same order ScreensTest uses.
        SpeakNowAdapterTest.endStaleSession();
        SpeakNowAdapter.init(app, session);
    }

    @After
    public void tearDown() {
        // Releases with the listener given to init, before GreetingProvider, reversing setUp.
        SpeakNowAdapter.getInstance().release(session);
        GreetingProvider.getInstance().release();
        // Restores normal frame delivery for tests that run later in the same process.
        ShadowChoreographer.setPaused(false);
    }

    private static void idle() {
        // Five steps of 20 ms give 100 ms of simulated time, so tasks that post further delayed
        // tasks also get a turn.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the screen, lets it run a moment and closes it again. */
    private void start(Class<? extends Activity> screen, Intent intent) {
        try {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
            idle();
            controller.pause().stop().destroy();
            idle();
        } catch (RuntimeException e) {
            // Each entry is the screen's simple name followed by the exception's toString.
            failures.add(screen.getSimpleName() + ": " + e);
        }
    }

    @Test
    public void everyScreenStarts() {
        // The ask bundle carries a question string, type 1 and an empty match list, and is wrapped
        // in AskConfigParams for both conversation screens.
        Bundle ask = new Bundle();
        ask.putString("ASK_STRING", "Who do you want to send it to?");
        ask.putInt("ASK_TYPE", 1);
        ask.putStringArrayList("ASK_MULTIPLE_MATCHES_DATA", new ArrayList<String>());
        Intent vine = new Intent().putExtra("aov_vine_config_params", new AskConfigParams(ask));

        start(SettingActivity.class, new Intent());
        start(AOVPreWelcomeActivity.class, new Intent());
        start(AOVWelcomeActivity.class, new Intent());
        start(AOVSampleActivity.class, new Intent().putExtra("sample_id", 0));
        start(AOVWhatsNewActivity.class, new Intent());
        start(AOVLangNotSupportedActivity.class, new Intent());
        start(AOVErrorActivity.class, new Intent());
        start(BtTriggerNagActivity.class, new Intent());
        start(LocationAccessDialog.class, new Intent());
        start(FindActivity.class, new Intent());
        // The contact list goes through this static field before launch; the intent for this
        // screen carries no extras.
        DetailContactListActivity.pendingContactList = new CommandResult(new VoiceCommand(null, null, null,
                Arrays.asList(new NumberedContact("Alice", 1, "Alice", 2, "5551234", false, 1f, 1f)), null));
        start(DetailContactListActivity.class, new Intent());
        start(VoiceTips.class, new Intent());
        start(WaitForDismissKeyguardActivity.class, new Intent());
        start(EulaConfirmationActivity.class, new Intent());
        start(ChoosePhraseActivity.class, new Intent());
        start(TrainingTriggerRecordingActivity.class, new Intent().putExtra("selection", "hellomoto"));
        start(TrainingCompletedActivity.class, new Intent());
        start(TTMIncomingCallActivity.class, new Intent()
                .putExtra("com.motorola.audiomonitor.intent.extra.CONTACT_NAME", "Alice"));
        start(TTMIncomingSMSActivity.class, new Intent().putExtra("message", "See you at six")
                .putExtra("sender", "5551234").putExtra("initialMessageTime", 1L));
        // Alice has no photo.
        for (Uri photo : new Uri[] {
                Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1),
                        ContactsContract.Contacts.Photo.DISPLAY_PHOTO),
                ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, -1)}) {
            // Each URI gets an empty stream: the display photo of contact id 1 and the Data row
            // -1, the same ids as the ContactInfo passed below, so the lookup finds no photo data.
            shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[0]));
        }
        start(TTMMissedCallSMSActivity.class, new Intent()
                .putExtra("com.motorola.audiomonitor.intent.extra.PHONE_NUMBER", "5551234")
                .putExtra("com.motorola.audiomonitor.intent.extra.CONTACT_INFO",
                        new ContactUtils.ContactInfo(1, "Alice", -1)));
        // Reuses the same intent; start retargets it with setClass for each of the two screens.
        start(AOVVineConversActivity.class, vine);
        start(AOVVineContactListActivity.class, vine);

        // Comparing lists instead of asserting emptiness puts every recorded failure into the
        // assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
