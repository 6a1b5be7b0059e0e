package com.motorola.audiomonitor.uis.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.SettingActivity;
import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The user chooses an own launch phrase and says it three times; the monitor service's
 * enrollment turns the takes into the phrase's models, and the monitor listens for it. A headset
 * plugged in during a take holds the training until it is unplugged.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainPhraseTest {

    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone().alwaysOnVoice(true).boot().bindable(MonitorService.class);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private static String text(TrainingTriggerRecordingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(TrainingTriggerRecordingActivity screen) {
        screen.findViewById(R.id.training_recording_record).performClick();
    }

    /** Waits for the mic to listen for a take, then says the phrase. */
    private void take(TrainingTriggerRecordingActivity screen, String words) {
        phone.waitUntil("listening for a take", () -> screen.stage == 9);
        phone.say(words);
    }

    private void headset(boolean plugged) {
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(plugged);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", plugged ? 1 : 0).putExtra("microphone", 1));
    }

    @Test
    public void threeTakesOfAnOwnPhraseBecomeTheTriggerDespiteAHeadset() throws Exception {
        ChoosePhraseActivity choose = Robolectric.buildActivity(ChoosePhraseActivity.class).setup().get();
        choose.findViewById(R.id.choose_phrase_custom).performClick();
        Intent chosen = shadowOf(choose).getNextStartedActivity();
        TrainingTriggerRecordingActivity screen =
                Robolectric.buildActivity(TrainingTriggerRecordingActivity.class, chosen).setup().get();

        tap(screen);
        take(screen, "hello phone");
        // The first take of an own phrase shows its strength; the user keeps it.
        phone.waitUntil("strength shown", () ->
                phone.app.getString(R.string.use_this_one).equals(text(screen, R.id.training_recording_record)));
        tap(screen);
        assertEquals(1, screen.enrollCount);

        // A headset plugged in mid-take stops it; unplugged, the take is said again.
        tap(screen);
        phone.waitUntil("listening for a take", () -> screen.stage == 9);
        headset(true);
        phone.waitUntil("take stopped", () -> shadowOf(((ImageView) screen.findViewById(R.id.recording_2_icon))
                .getDrawable()).getCreatedFromResId() == R.drawable.vc_circle_training_fail);
        assertEquals(15, screen.stage);
        assertEquals(phone.app.getResources().getStringArray(R.array.udt_training_errors)[25],
                text(screen, R.id.recording_information));
        headset(false);
        phone.waitUntil("training continues", () -> screen.stage == 7);
        tap(screen);
        take(screen, "hello phone");
        phone.waitUntil("second take", () -> screen.enrollCount == 2);

        tap(screen);
        take(screen, "hello phone");
        phone.waitUntil("training completed", () -> screen.isFinishing());
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainingCompletedActivity.class.getName(), done.getComponent().getClassName());

        // The monitor goes back to listening, now for the new phrase.
        phone.listening();
        String model = new String(Files.readAllBytes(new File(
                AovUtils.getSearchFilePath(phone.app, "customphrase")).toPath()), StandardCharsets.UTF_8);
        assertEquals("hello phone", model.trim());
        assertEquals("customphrase", PreferenceManager.getDefaultSharedPreferences(phone.app)
                .getString("key_phrase", null));
        assertEquals(2, phone.monitorStatus());

        // "Done" goes on to the settings.
        TrainingCompletedActivity completed =
                Robolectric.buildActivity(TrainingCompletedActivity.class, done).setup().get();
        completed.findViewById(R.id.training_completed_done).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
    }
}
